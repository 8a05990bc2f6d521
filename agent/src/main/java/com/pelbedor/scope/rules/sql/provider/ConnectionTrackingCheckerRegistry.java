package com.pelbedor.scope.rules.sql.provider;

import com.pelbedor.scope.rules.sql.provider.internal.NoopConnectionTrackingChecker;
import com.pelbedor.scope.rules.sql.provider.internal.h2.JdbcConnectionTrackingChecker;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

/**
 * Contains all registered {@link ConnectionTrackingChecker} implementations to support a whitelist usage for connection tracing. A whitelist is used,
 * on which the checker scans for a certain connection implementation class name. If it was not found in the whitelist, then the tracing mechanisms
 * won't work for the provided connection and thus, it won't trace the query.
 *
 * To know how this approach is being used, see how this handles the {@link com.pelbedor.scope.rules.sql.provider.internal.h2.JdbcConnectionTrackingChecker} in its static initializer.
 */
public enum ConnectionTrackingCheckerRegistry {
    INSTANCE;

    private static final ConnectionTrackingChecker NOOP_CHECKER = new NoopConnectionTrackingChecker();
    private static final Map<String, ConnectionTrackingChecker> CHECKERS = new HashMap<>();

    static {
        // Lookup is by exact class name, so only a connection whose runtime class is exactly this
        // name gets the H2 checker; subclasses and wrappers fall through to the no-op checker.
        CHECKERS.put(JdbcConnectionTrackingChecker.JDBC_CONNECTION_CLASS_NAME, new JdbcConnectionTrackingChecker());
    }

    public ConnectionTrackingChecker getChecker(Connection connection) {
        // A null connection gets the no-op checker, so callers never receive null and can call
        // mustTrace directly.
        return connection != null?getChecker(connection.getClass().getName()):NOOP_CHECKER;
    }

    ConnectionTrackingChecker getChecker(String connectionClassName) {
        // Unregistered class names map to the no-op checker rather than null, which keeps the
        // whitelist behaviour: unknown means not traced.
        return CHECKERS.get(connectionClassName) != null?CHECKERS.get(connectionClassName):NOOP_CHECKER;
    }
}
