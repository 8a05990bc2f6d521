/*
 * Reads six connection details from the connection's DatabaseMetaData and sets the peer service to
 * "h2". Every value comes straight from the driver, and a null the driver returns stays null.
 */
package com.pelbedor.scope.rules.sql.provider.internal.h2;

import com.pelbedor.scope.rules.sql.model.ConnectionInfo;
import com.pelbedor.scope.rules.sql.provider.ConnectionInfoProvider;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

public class H2JdbcConnectionInfoProvider implements ConnectionInfoProvider {
    @Override
    public ConnectionInfo extractInfo(Connection connection) {
        try {
            final DatabaseMetaData metaData = connection.getMetaData();
            return new ConnectionInfo(
                    metaData.getURL(),
                    metaData.getUserName(),
                    metaData.getDatabaseProductName(),
                    metaData.getDatabaseProductVersion(),
                    metaData.getDriverName(),
                    metaData.getDriverVersion(),
                    "h2"
            );
        } catch (SQLException e) {
            // extractInfo declares no checked exception, so a SQLException from any metadata call
            // is wrapped with its cause kept.
            throw new RuntimeException(e);
        }
    }
}
