/*
 * Fallback for connections no driver-specific provider handles: returns ConnectionInfo.EMPTY for
 * every argument, null included, without touching the connection.
 */
package com.pelbedor.scope.rules.sql.provider.internal;

import com.pelbedor.scope.rules.sql.model.ConnectionInfo;
import com.pelbedor.scope.rules.sql.provider.ConnectionInfoProvider;

import java.sql.Connection;

public class NoopConnectionInfoProvider implements ConnectionInfoProvider {
    @Override
    public ConnectionInfo extractInfo(Connection connection) {
        return ConnectionInfo.EMPTY;
    }
}
