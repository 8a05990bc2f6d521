package com.pelbedor.scope.rules.sql.provider.internal;

import com.pelbedor.scope.rules.sql.model.PreparedStatementQueryParameter;

import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public enum PreparedStatementQueryUtils {
    INSTANCE;

    /**
     * The first word of the statement in upper case, e.g. "SELECT" for "select * from t"; "" for a
     * null or blank statement.
     */
    public String extractSqlMethod(String sql) {
        if (StringUtils.isBlank(sql)) {
            return "";
        }
        // Locale.ROOT keeps the upper-casing the same under every default locale. "  select\n*"
        // gives "SELECT".
        return sql.trim().split("\\s+")[0].toUpperCase(Locale.ROOT);
    }

    /**
     * Key of the n-th (1-based) parameter in a parameter map: "$1", "$2"...
     */
    public String generateParamKey(int paramNumber) {
        return "$" + paramNumber;
    }

    /**
     * Replaces the i-th "?" placeholder with the value of the parameter keyed generateParamKey(i).
     * A "?" inside a quoted literal is no placeholder, and one without a parameter is kept.
     */
    public String buildSql(String sqlPreparedStatement, Map<String, PreparedStatementQueryParameter> parameters) {
        final StringBuilder sql = new StringBuilder();
        boolean inLiteral = false;
        int paramNumber = 0;
        // sqlPreparedStatement must not be null. parameters may be null only if no "?" occurs
        // outside a literal.
        for (char c : sqlPreparedStatement.toCharArray()) {
            // A doubled quote flips the state twice, so in "'it''s ?'" the "?" still counts as
            // inside the literal.
            if (c == '\'') {
                inLiteral = !inLiteral;
            }
            // Only "?" outside literals is numbered. "a=? and b='?' and c=?" with $1=1 and $2=2
            // gives "a=1 and b='?' and c=2".
            final PreparedStatementQueryParameter parameter =
                    c == '?' && !inLiteral ? parameters.get(generateParamKey(++paramNumber)) : null;
            // A "?" with no parameter is kept as it is but still uses up its number.
            if (parameter != null) {
                sql.append(parameter.getValue());
            } else {
                sql.append(c);
            }
        }
        return sql.toString();
    }
}
