package com.pelbedor.scope.settings.credentials;

import java.net.URI;
import java.net.URISyntaxException;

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
            // A server-based authority or none: "host:47O7" has no host and is refused here.
            final URI uri = new URI(dsn).parseServerAuthority();
            final String apiEndpoint = new URI(uri.getScheme(), null, uri.getHost(), uri.getPort(), uri.getPath(), null, null).toString();
            return new ScopeCredentials(uri.getUserInfo(), apiEndpoint);
        } catch (URISyntaxException e) {
            // The reason only: the exception's message and the DSN carry the API key.
            throw new IllegalArgumentException("Invalid DSN: " + e.getReason());
        }
    }
}
