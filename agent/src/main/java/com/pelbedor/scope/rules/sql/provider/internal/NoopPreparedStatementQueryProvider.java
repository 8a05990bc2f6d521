/*
 * Fallback for statements no driver-specific provider handles: returns
 * PreparedStatementQuery.EMPTY for every argument, null included, without reading the statement.
 */
package com.pelbedor.scope.rules.sql.provider.internal;

import com.pelbedor.scope.rules.sql.model.PreparedStatementQuery;
import com.pelbedor.scope.rules.sql.provider.PreparedStatementQueryProvider;

import java.sql.PreparedStatement;

public class NoopPreparedStatementQueryProvider implements PreparedStatementQueryProvider {
    @Override
    public PreparedStatementQuery create(PreparedStatement preparedStatement) {
        return PreparedStatementQuery.EMPTY;
    }
}
