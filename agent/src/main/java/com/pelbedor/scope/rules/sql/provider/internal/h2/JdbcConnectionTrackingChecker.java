package com.pelbedor.scope.rules.sql.provider.internal.h2;

import com.pelbedor.scope.rules.sql.provider.ConnectionTrackingChecker;

import java.sql.Connection;

/**
 * The {@link ConnectionTrackingChecker} implementation for H2 databases.
 * The JdbcConnection is how the connections are generated on the H2 implementation.
 */
public class JdbcConnectionTrackingChecker implements ConnectionTrackingChecker {

    public static final String JDBC_CONNECTION_CLASS_NAME = "org.h2.jdbc.JdbcConnection";

    @Override
    public boolean mustTrace(Connection connection) {
        // Null yields false. The comparison ignores case, unlike the registry's exact-name lookup.
        return connection != null && JDBC_CONNECTION_CLASS_NAME.equalsIgnoreCase(connection.getClass().getName());
    }
}
