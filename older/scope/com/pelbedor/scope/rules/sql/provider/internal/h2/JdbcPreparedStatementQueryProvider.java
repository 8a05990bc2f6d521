/*
 * Builds a PreparedStatementQuery from an H2 prepared statement, holding its SQL text, its
 * extracted SQL method and one entry per bound parameter. create reads the statement's
 * sqlStatement and command fields by reflection, then walks the command's parameter list, asking
 * each value for its type and SQL form and the statement's metadata for the parameter class. A
 * statement that is null or not an H2 one yields PreparedStatementQuery.EMPTY.
 */
package com.pelbedor.scope.rules.sql.provider.internal.h2;

import com.pelbedor.scope.rules.sql.model.PreparedStatementQuery;
import com.pelbedor.scope.rules.sql.model.PreparedStatementQueryParameter;
import com.pelbedor.scope.rules.sql.provider.PreparedStatementQueryProvider;
import com.pelbedor.scope.rules.sql.provider.internal.PreparedStatementQueryUtils;
import com.pelbedor.scope.tracing.jdk.reflection.ReflectionContext;

import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.apache.commons.lang3.reflect.MethodUtils;

/**
 * Implementation of the {@link PreparedStatementQueryProvider} that uses internal classes and logic from the H2Database's driver, to obtain the needed information
 * for H2 databases.
 */
public class JdbcPreparedStatementQueryProvider implements PreparedStatementQueryProvider {
    public static final String JDBC_PREPARED_STATEMENT_CLASS_NAME = "org.h2.jdbc.JdbcPreparedStatement";

    public JdbcPreparedStatementQueryProvider() {
    }

    @Override
    public PreparedStatementQuery create(PreparedStatement preparedStatement) {

        // The H2 class is resolved by name through ReflectionContext, and a null statement
        // short-circuits before that lookup.
        if (preparedStatement != null && ReflectionContext.INSTANCE.getScopeClass(JDBC_PREPARED_STATEMENT_CLASS_NAME).isInstance(preparedStatement)) {
            try {
                ParameterMetaData parameterMetaData = preparedStatement.getParameterMetaData();
                // The true flag makes FieldUtils read the field even when it is not public.
                String sqlStatement = (String) FieldUtils.readField(preparedStatement, "sqlStatement", true);
                String sqlMethod = PreparedStatementQueryUtils.INSTANCE.extractSqlMethod(sqlStatement);
                Object command  = FieldUtils.readField(preparedStatement, "command", true);
                final List parametersList = (List) MethodUtils.invokeMethod(command, "getParameters");
                Map<String, PreparedStatementQueryParameter> parametersMap = new HashMap<>();
                for (int i = 0; i < parametersList.size(); i++) {
                    Object paramValue = MethodUtils.invokeMethod(parametersList.get(i), "getParamValue");
                    Object paramType = MethodUtils.invokeMethod(paramValue, "getType");
                    // JDBC parameter indexes are 1-based, so list position 0 becomes index 1 for
                    // both the key and getParameterClassName.
                    int paramIndex = i+1;
                    String paramKey = PreparedStatementQueryUtils.INSTANCE.generateParamKey(paramIndex);
                    // getSQL is called with a fresh StringBuilder, and the returned object is
                    // turned into text with toString.
                    String paramTypeSQL = MethodUtils.invokeMethod(paramType, "getSQL", new StringBuilder()).toString();
                    String paramValueSQL = (String)MethodUtils.invokeMethod(paramValue, "getSQL");
                    PreparedStatementQueryParameter param = new PreparedStatementQueryParameter(
                        paramTypeSQL,
                        parameterMetaData.getParameterClassName(paramIndex),
                        paramValueSQL
                    );
                    parametersMap.put(paramKey, param);
                }
                return new PreparedStatementQuery(sqlMethod, sqlStatement, parametersMap);
            } catch (Exception e) {
                // Reflection and SQL failures alike are rethrown unchecked, so the caller gets an
                // exception instead of EMPTY.
                throw new RuntimeException(e);
            }
        }
        return PreparedStatementQuery.EMPTY;
    }
}
