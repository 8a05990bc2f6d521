/*
 * Turns a MySQL Connector/J client prepared statement into a PreparedStatementQuery. It asks the
 * driver, by reflection, for the prepared SQL template and for the SQL already rendered with its
 * values, which it keeps as the statement as-is. It then walks the query bindings to record each
 * parameter's MySQL type name, Java class name and value. Parameters go into an insertion-ordered
 * map under 1-based keys. A null statement or a statement from another driver yields
 * PreparedStatementQuery.EMPTY.
 */
package com.pelbedor.scope.rules.sql.provider.internal.mysql;

import com.pelbedor.scope.jdk.reflection.ReflectionContext;
import com.pelbedor.scope.rules.sql.model.PreparedStatementQuery;
import com.pelbedor.scope.rules.sql.model.PreparedStatementQueryParameter;
import com.pelbedor.scope.rules.sql.provider.PreparedStatementQueryProvider;
import com.pelbedor.scope.rules.sql.provider.internal.PreparedStatementQueryUtils;

import java.sql.PreparedStatement;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.reflect.MethodUtils;

public enum MySqlClientPreparedStatementQueryProvider implements PreparedStatementQueryProvider {
    INSTANCE;

    public static final String CLIENT_PREPARED_STATEMENT_CLASS_NAME = "com.mysql.cj.jdbc.ClientPreparedStatement";
    public static final String CALLABLE_PREPARED_STATEMENT_CLASS_NAME = "com.mysql.cj.jdbc.CallableStatement";
    public static final String SERVER_PREPARED_STATEMENT_CLASS_NAME = "com.mysql.cj.jdbc.ServerPreparedStatement";

    @Override
    public PreparedStatementQuery create(final PreparedStatement preparedStatement) {

        // isAssignableFrom accepts ClientPreparedStatement and any of its subclasses, resolved
        // through the statement's own class loader; a null statement skips straight to EMPTY.
        if (preparedStatement != null && (ReflectionContext.INSTANCE.getScopeClass(CLIENT_PREPARED_STATEMENT_CLASS_NAME, preparedStatement.getClass().getClassLoader()).isAssignableFrom(preparedStatement.getClass()))) {
            try {
                // This is the template text with placeholders; it feeds both the SQL method and
                // the prepared-statement field.
                final String sqlPreparedStatement = (String) MethodUtils.invokeMethod(preparedStatement, "getPreparedSql");
                // The driver renders the SQL with its values itself, so this text is used as the
                // statement directly. Drivers from 8.0.29 on render it through the statement's query.
                final String sql = (String) MethodUtils.invokeMethod(
                        MethodUtils.getMatchingAccessibleMethod(preparedStatement.getClass(), "asSql") != null
                                ? preparedStatement
                                : MethodUtils.invokeMethod(preparedStatement, "getQuery"),
                        "asSql");
                // The method is taken from the template, not the rendered SQL, so bound values
                // cannot affect it.
                final String sqlMethod = PreparedStatementQueryUtils.INSTANCE.extractSqlMethod(sqlPreparedStatement);

                final Object queryBindings = MethodUtils.invokeMethod(preparedStatement, "getQueryBindings");
                // The bind values array holds one entry per placeholder in order, so its index
                // fixes the parameter number.
                final Object[] paramValues = (Object[]) MethodUtils.invokeMethod(queryBindings, "getBindValues");

                final Map<String, PreparedStatementQueryParameter> parametersMap = new LinkedHashMap<>();
                for (int i = 0; i < paramValues.length; i++) {
                    final Object paramValue = paramValues[i];

                    // The binding's MySQL type supplies both the SQL type name and the Java class
                    // name recorded for the parameter.
                    final Object type = MethodUtils.invokeMethod(paramValue, "getMysqlType");
                    final String typeName = (String) MethodUtils.invokeMethod(type, "getName");
                    final String typeClassName = (String) MethodUtils.invokeMethod(type, "getClassName");
                    final byte[] byteValue = (byte[]) MethodUtils.invokeMethod(paramValue, "getByteValue");

                    // Numbering starts at 1, so the first binding (i = 0) gets the key
                    // generateParamKey(1).
                    final int paramNumber = i + 1;
                    final String paramKey = PreparedStatementQueryUtils.INSTANCE.generateParamKey(paramNumber);

                    // The bytes are decoded with the platform default charset. A parameter bound to
                    // NULL has no bytes and is recorded with a null value.
                    parametersMap.put(paramKey, new PreparedStatementQueryParameter(typeName, typeClassName, byteValue != null ? new String(byteValue) : null));
                }

                final PreparedStatementQuery.Builder builder = PreparedStatementQuery.newBuilder();
                builder.withSqlStatement(sql);
                builder.withSqlMethod(sqlMethod);
                // A statement with no bindings keeps both fields null and carries only the
                // rendered SQL and method.
                builder.withSqlPreparedStatement(parametersMap.isEmpty() ? null : sqlPreparedStatement);
                builder.withSqlParameterMap(parametersMap.isEmpty() ? null : parametersMap);
                return builder.build();
            } catch (final Exception e) {
                // Reflection or driver failures are wrapped unchecked rather than returning a
                // partial query.
                throw new RuntimeException(e);
            }
        } else {
            // Any statement that is not a client prepared statement is left to other providers via
            // EMPTY.
            return PreparedStatementQuery.EMPTY;
        }
    }
}
