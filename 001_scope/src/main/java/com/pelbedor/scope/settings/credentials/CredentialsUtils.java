package com.pelbedor.scope.settings.credentials;

import java.net.URI;

/**
 * Splits a DSN of the form scheme://APIKEY@host[:port][/path] into the API key (the user info)
 * and the API endpoint (the rest).
 */
public enum CredentialsUtils {
    INSTANCE;

    public ScopeCredentials extractFromDSN(final String dsn) {
        if (dsn == null) {
            throw new IllegalArgumentException("DSN is not defined");
        }
        try {
            final URI uri = new URI(dsn);
            final String apiEndpoint = new URI(uri.getScheme(), null, uri.getHost(), uri.getPort(), uri.getPath(), null, null).toString();
            return new ScopeCredentials(uri.getUserInfo(), apiEndpoint);
        } catch (Exception e) {
            throw new IllegalArgumentException("Invalid DSN: " + e.getMessage(), e);
        }
    }
}
