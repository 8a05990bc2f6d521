/*
 * Builds a new HttpClient on every call from the endpoint and API key that CredentialsUtils
 * extracts from the DSN setting.
 */
package com.pelbedor.scope.network;

import com.pelbedor.scope.settings.ScopeSettings;
import com.pelbedor.scope.settings.credentials.CredentialsUtils;
import com.pelbedor.scope.settings.credentials.ScopeCredentials;

/**
 * Builds the backend client from SCOPE_DSN, the only setting it reads.
 */
public enum HttpClientResolver {
    INSTANCE;

    public HttpClient get(final ScopeSettings settings) {
        // The setting is cast to String, so a non-String value fails here before any client is
        // made.
        final ScopeCredentials credentials = CredentialsUtils.INSTANCE.extractFromDSN((String) settings.getSetting("SCOPE_DSN"));
        return new HttpClient(credentials.getApiEndpoint(), credentials.getApiKey());
    }
}
