/*
 * Reads the connection details from DatabaseMetaData, except the user name, and sets the peer
 * service to "mysql". The user name comes from a reflective getUser call on the connection, so the
 * connection's class must have that method and it must return a String.
 */
package com.pelbedor.scope.rules.sql.provider.internal.mysql;

import com.pelbedor.scope.rules.sql.model.ConnectionInfo;
import com.pelbedor.scope.rules.sql.provider.ConnectionInfoProvider;

import java.sql.Connection;
import java.sql.DatabaseMetaData;

import org.apache.commons.lang3.reflect.MethodUtils;

public class MySqlConnectionImplInfoProvider implements ConnectionInfoProvider {
    @Override
    public ConnectionInfo extractInfo(Connection connection) {
        try {
            final DatabaseMetaData metaData = connection.getMetaData();
            return new ConnectionInfo(
                    metaData.getURL(),
                    // Connector/J answers DatabaseMetaData.getUserName() with a query of its own,
                    // which would be traced in turn; the connection knows its user.
                    (String) MethodUtils.invokeMethod(connection, "getUser"),
                    metaData.getDatabaseProductName(),
                    metaData.getDatabaseProductVersion(),
                    metaData.getDriverName(),
                    metaData.getDriverVersion(),
                    "mysql"
            );
        } catch (Exception e) {
            // Catches Exception because the reflective call can also throw NoSuchMethodException,
            // IllegalAccessException, InvocationTargetException or a ClassCastException; all of
            // them are wrapped.
            throw new RuntimeException(e);
        }
    }
}
