/*
 * Finds the PreparedStatementQueryProvider for a prepared statement from the exact runtime class
 * name of that statement. Providers are shared INSTANCE singletons registered once in the static
 * block; a null statement or an unregistered class name gets the shared no-op provider.
 */
package com.pelbedor.scope.rules.sql.provider;

import com.pelbedor.scope.rules.sql.provider.internal.NoopPreparedStatementQueryProvider;
import com.pelbedor.scope.rules.sql.provider.internal.h2.H2JdbcPreparedStatementQueryProvider;
import com.pelbedor.scope.rules.sql.provider.internal.mysql.MySqlClientPreparedStatementQueryProvider;

import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.Map;

public enum PreparedStatementQueryProviderRegistry {
    INSTANCE;

    private static final PreparedStatementQueryProvider NOOP_PROVIDER = new NoopPreparedStatementQueryProvider();
    private static final Map<String, PreparedStatementQueryProvider> PROVIDERS = new HashMap<>();

    static {
        PROVIDERS.put("org.h2.jdbc.JdbcPreparedStatement", H2JdbcPreparedStatementQueryProvider.INSTANCE);
        // Three MySQL statement classes (client, server and callable) map to the same
        // MySqlClientPreparedStatementQueryProvider, so all three are read the same way.
        PROVIDERS.put("com.mysql.cj.jdbc.ClientPreparedStatement", MySqlClientPreparedStatementQueryProvider.INSTANCE);
        PROVIDERS.put("com.mysql.cj.jdbc.ServerPreparedStatement", MySqlClientPreparedStatementQueryProvider.INSTANCE);
        PROVIDERS.put("com.mysql.cj.jdbc.CallableStatement", MySqlClientPreparedStatementQueryProvider.INSTANCE);
    }

    public PreparedStatementQueryProvider getProvider(final PreparedStatement preparedStatement) {
        return preparedStatement != null
                ? getProvider(preparedStatement.getClass().getName())
                : NOOP_PROVIDER;
    }

    PreparedStatementQueryProvider getProvider(final String preparedStatementClassName) {
        // The match is on the exact class name, so a subclass of a registered statement class
        // resolves to the no-op provider.
        return PROVIDERS.get(preparedStatementClassName) != null
                ? PROVIDERS.get(preparedStatementClassName)
                : NOOP_PROVIDER;
    }
}
