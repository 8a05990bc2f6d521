/*
 * Finds the ConnectionInfoProvider for a JDBC connection from the exact runtime class name of that
 * connection. The static block registers one provider for an H2 connection class and one for a
 * MySQL connection class.
 */
package com.pelbedor.scope.rules.sql.provider;

import com.pelbedor.scope.rules.sql.provider.internal.NoopConnectionInfoProvider;
import com.pelbedor.scope.rules.sql.provider.internal.h2.H2JdbcConnectionInfoProvider;
import com.pelbedor.scope.rules.sql.provider.internal.mysql.MySqlConnectionImplInfoProvider;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

public enum ConnectionInfoProviderRegistry {
    INSTANCE;

    private static final ConnectionInfoProvider NOOP_PROVIDER = new NoopConnectionInfoProvider();
    private static final Map<String, ConnectionInfoProvider> PROVIDERS = new HashMap<>();

    static {
        PROVIDERS.put("org.h2.jdbc.JdbcConnection", new H2JdbcConnectionInfoProvider());
        PROVIDERS.put("com.mysql.cj.jdbc.ConnectionImpl", new MySqlConnectionImplInfoProvider());
    }

    public ConnectionInfoProvider getProvider(final Connection connection) {
        // A null connection gets the no-op provider without any lookup.
        return connection != null
                ? getProvider(connection.getClass().getName())
                : NOOP_PROVIDER;
    }

    ConnectionInfoProvider getProvider(final String connectionClassName) {
        // The match is on the exact class name, so subclasses or wrappers of the registered
        // classes also fall back to the shared no-op provider.
        return PROVIDERS.get(connectionClassName) != null
                ? PROVIDERS.get(connectionClassName)
                : NOOP_PROVIDER;
    }
}
