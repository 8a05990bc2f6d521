/*
 * Turns an H2 JDBC prepared statement into a PreparedStatementQuery: the prepared SQL text, its
 * leading SQL method, each bound parameter's type, class name and SQL literal, and the SQL with
 * those literals substituted. It reads the statement's private fields and calls its command and
 * value objects by reflection. Parameters are keyed in placement order in a LinkedHashMap that
 * PreparedStatementQueryUtils.buildSql turns into the final statement. Null or non-H2 statements
 * yield PreparedStatementQuery.EMPTY.
 */
package com.pelbedor.scope.rules.sql.provider.internal.h2;

import com.pelbedor.scope.jdk.reflection.ReflectionContext;
import com.pelbedor.scope.rules.sql.model.PreparedStatementQuery;
import com.pelbedor.scope.rules.sql.model.PreparedStatementQueryParameter;
import com.pelbedor.scope.rules.sql.provider.PreparedStatementQueryProvider;
import com.pelbedor.scope.rules.sql.provider.internal.PreparedStatementQueryUtils;

import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.apache.commons.lang3.reflect.MethodUtils;

public enum H2JdbcPreparedStatementQueryProvider implements PreparedStatementQueryProvider {
    INSTANCE;

    public static final String JDBC_PREPARED_STATEMENT_CLASS_NAME = "org.h2.jdbc.JdbcPreparedStatement";

    @Override
    public PreparedStatementQuery create(final PreparedStatement preparedStatement) {

        // The H2 class is resolved through the statement's own class loader, so the check matches
        // the class the application loaded; isInstance also accepts subclasses, and a null
        // statement goes straight to EMPTY.
        if (preparedStatement != null && (ReflectionContext.INSTANCE.getScopeClass(JDBC_PREPARED_STATEMENT_CLASS_NAME, preparedStatement.getClass().getClassLoader()).isInstance(preparedStatement))) {
            try {
                final ParameterMetaData metaData = preparedStatement.getParameterMetaData();

                // forceAccess true lets the private field be read; this text still holds the
                // placeholders and is the template for buildSql.
                final String sqlPreparedStatement = (String) FieldUtils.readField(preparedStatement, "sqlStatement", true);
                final String sqlMethod = PreparedStatementQueryUtils.INSTANCE.extractSqlMethod(sqlPreparedStatement);

                final Object command = FieldUtils.readField(preparedStatement, "command", true);
                // The raw list has one element per placeholder, in the order they appear.
                final List parameters = (List) MethodUtils.invokeMethod(command, "getParameters");

                final Map<String, PreparedStatementQueryParameter> parametersMap = new LinkedHashMap<>();
                for (int i = 0; i < parameters.size(); i++) {
                    final Object parameter = parameters.get(i);

                    final Object value = MethodUtils.invokeMethod(parameter, "getParamValue");
                    final Object type = MethodUtils.invokeMethod(value, "getType");

                    // JDBC parameter numbers start at 1, so the element at i = 0 becomes parameter
                    // 1, both for the key and for getParameterClassName.
                    final int paramNumber = i + 1;
                    final String paramKey = PreparedStatementQueryUtils.INSTANCE.generateParamKey(paramNumber);
                    // A TypeInfo renders its SQL type name into the supplied StringBuilder, and
                    // the returned builder's text is kept; any other type object falls back to its
                    // toString.
                    final String paramType =
                        type.getClass().getName().equalsIgnoreCase("org.h2.value.TypeInfo")
                            ? MethodUtils.invokeMethod(type, "getSQL", new Object[]{new StringBuilder()}).toString()
                            : String.valueOf(type);
                    // getSQL gives the value as a SQL literal, which is what buildSql puts in
                    // place of the placeholder.
                    final String paramValue = (String) MethodUtils.invokeMethod(value, "getSQL");

                    final PreparedStatementQueryParameter queryParameter = new PreparedStatementQueryParameter(
                        paramType,
                        metaData.getParameterClassName(paramNumber),
                        paramValue
                    );
                    parametersMap.put(paramKey, queryParameter);
                }

                final PreparedStatementQuery.Builder builder = PreparedStatementQuery.newBuilder();
                builder.withSqlStatement(PreparedStatementQueryUtils.INSTANCE.buildSql(sqlPreparedStatement, parametersMap));
                builder.withSqlMethod(sqlMethod);
                // With no parameters both fields stay null and only the statement text and method
                // are set.
                builder.withSqlPreparedStatement(parametersMap.isEmpty() ? null : sqlPreparedStatement);
                builder.withSqlParameterMap(parametersMap.isEmpty() ? null : parametersMap);
                return builder.build();
            } catch (final Exception e) {
                // Any reflective or JDBC failure is rethrown unchecked, so callers never receive a
                // partly filled query.
                throw new RuntimeException(e);
            }
        } else {
            return PreparedStatementQuery.EMPTY;
        }
    }
}
