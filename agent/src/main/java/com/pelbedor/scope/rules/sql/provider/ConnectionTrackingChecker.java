package com.pelbedor.scope.rules.sql.provider;

import java.sql.Connection;

/**
 * Defines the interface used by the connection methods to perform the interception and tracing
 * only in the databases we actually want to trace. This works as a whitelist, so if the checker doesn't know how to work with a certain connection's
 * implementation, it aborts the interception.
 *
 * If tracing a certain java.sql.Connection's implementation is desired, then this interface must be implemented and the checker obtainable via the
 * ConnectionTrackingCheckerRegistry class.
 *
 * To inspect how this is done, see:
 * - {@link com.pelbedor.scope.rules.sql.provider.internal.h2.JdbcConnectionTrackingChecker}
 * - {@link ConnectionTrackingCheckerRegistry}
 */
public interface ConnectionTrackingChecker {

    /**
     * Returns if the provided connection class must be traced! This is the whitelist form of working: if we don't know how to work with the provided
     * connection's implementation class, then we must return false.
     * @param connection a database connection to be checked for interception or not.
     * @return true if we know how to trace a query done with the provided connection, or false otherwise.
     */
    boolean mustTrace(Connection connection);
}
