package com.pelbedor.scope.rules.sql.provider.internal;

import com.pelbedor.scope.rules.sql.provider.ConnectionTrackingChecker;

import java.sql.Connection;

/**
 * A {@link ConnectionTrackingChecker} default usage, mainly to work as a NoOp implementation to easy retrieving the checker
 * from the {@link com.pelbedor.scope.rules.sql.provider.ConnectionTrackingCheckerRegistry} for connections without a registered checker.
 */
public class NoopConnectionTrackingChecker implements ConnectionTrackingChecker {
    @Override
    public boolean mustTrace(Connection connection) {
        // Always false, so any connection without a registered checker is never intercepted.
        return false;
    }
}
