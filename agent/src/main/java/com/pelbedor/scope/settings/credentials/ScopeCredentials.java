package com.pelbedor.scope.settings.credentials;

/**
 * API key and API endpoint taken from the DSN; the key is null when the DSN has none.
 */
public class ScopeCredentials {
    /**
     * Both fields are final and set only in the constructor, so an instance never changes.
     */
    private final String apiKey;
    private final String apiEndpoint;

    public ScopeCredentials(final String apiKey, final String apiEndpoint) {
        this.apiKey = apiKey;
        this.apiEndpoint = apiEndpoint;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getApiEndpoint() {
        return apiEndpoint;
    }
}
