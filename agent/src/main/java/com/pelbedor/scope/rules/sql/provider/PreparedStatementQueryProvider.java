package com.pelbedor.scope.rules.sql.provider;

import com.pelbedor.scope.rules.sql.model.PreparedStatementQuery;

import java.sql.PreparedStatement;

/**
 * Reads the SQL and bound parameters of a prepared statement of one JDBC driver; registered in
 * PreparedStatementQueryProviderRegistry.
 */
public interface PreparedStatementQueryProvider {
    /**
     * The implementations shown return EMPTY for null or other drivers' statements and throw
     * unchecked exceptions on failure.
     */
    PreparedStatementQuery create(PreparedStatement preparedStatement);
}
