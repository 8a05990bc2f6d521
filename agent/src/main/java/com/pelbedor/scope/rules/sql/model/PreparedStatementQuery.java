/*
 * Immutable description of one executed prepared statement, put together through the nested
 * Builder. Only Builder.build() can create an instance, because the constructor is private. Fields
 * that were never set on the builder stay null.
 */
package com.pelbedor.scope.rules.sql.model;

import java.util.Map;

/**
 * A prepared statement as it is executed: the SQL with its values, its method (SELECT, INSERT...),
 * the SQL with placeholders and the bound parameters keyed "$1", "$2"... Fields left unset stay
 * null.
 */
public class PreparedStatementQuery {
    /**
     * Given for statements no provider knows; such statements are not traced.
     */
    public static final PreparedStatementQuery EMPTY = newBuilder().build();

    private final String sqlStatement;
    private final String sqlMethod;
    private final String sqlPreparedStatement;
    /**
     * Keyed "$1", "$2"... as PreparedStatementQueryUtils.generateParamKey makes them, which is
     * what its buildSql looks up.
     */
    private final Map<String, PreparedStatementQueryParameter> sqlParameterMap;

    private PreparedStatementQuery(Builder builder) {
        sqlStatement = builder.sqlStatement;
        sqlMethod = builder.sqlMethod;
        sqlPreparedStatement = builder.sqlPreparedStatement;
        // The map reference is stored as given, not copied, so later changes to the caller's map
        // also show here.
        sqlParameterMap = builder.sqlParameterMap;
    }

    public String getSqlStatement() {
        return sqlStatement;
    }

    public String getSqlMethod() {
        return sqlMethod;
    }

    public String getSqlPreparedStatement() {
        return sqlPreparedStatement;
    }

    public Map<String, PreparedStatementQueryParameter> getSqlParameterMap() {
        return sqlParameterMap;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String sqlStatement;
        private String sqlMethod;
        private String sqlPreparedStatement;
        /**
         * Stays null unless withSqlParameterMap is called; the built query then returns null, not
         * an empty map.
         */
        private Map<String, PreparedStatementQueryParameter> sqlParameterMap;

        public Builder withSqlStatement(String sqlStatement) {
            this.sqlStatement = sqlStatement;
            return this;
        }

        public Builder withSqlMethod(String sqlMethod) {
            this.sqlMethod = sqlMethod;
            return this;
        }

        public Builder withSqlPreparedStatement(String sqlPreparedStatement) {
            this.sqlPreparedStatement = sqlPreparedStatement;
            return this;
        }

        public Builder withSqlParameterMap(Map<String, PreparedStatementQueryParameter> sqlParameterMap) {
            this.sqlParameterMap = sqlParameterMap;
            return this;
        }

        /**
         * Each call makes a new query from the builder's current fields, so a builder can be
         * reused; queries already built keep their values, but they share the same map object.
         */
        public PreparedStatementQuery build() {
            return new PreparedStatementQuery(this);
        }
    }
}
