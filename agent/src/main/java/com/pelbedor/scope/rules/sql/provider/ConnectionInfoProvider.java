package com.pelbedor.scope.rules.sql.provider;

import com.pelbedor.scope.rules.sql.model.ConnectionInfo;

import java.sql.Connection;

/**
 * Reads the span details of a connection of one JDBC driver; registered in
 * ConnectionInfoProviderRegistry.
 */
public interface ConnectionInfoProvider {
    /**
     * The implementations shown rethrow metadata failures as unchecked exceptions.
     */
    ConnectionInfo extractInfo(Connection connection);
}
