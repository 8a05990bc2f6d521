/*
 * Checks that extractFromDSN takes the API key from the DSN's user info and the endpoint from the
 * DSN with that user info removed; the key is null when there is none. A null DSN, an illegal
 * host, a missing scheme or a non-numeric port each raise IllegalArgumentException. The message
 * starts with "Invalid DSN: " and leaves the key out.
 */
package com.pelbedor.scope.settings.credentials;

import org.junit.Test;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

public class CredentialsUtilsTest {

    @Test
    public void the_api_key_is_the_user_info_of_the_dsn_and_the_endpoint_the_rest() {
        final ScopeCredentials withKey = CredentialsUtils.INSTANCE.extractFromDSN("http://abc@localhost:8080/base");
        assertThat(withKey.getApiKey()).isEqualTo("abc");
        // The endpoint keeps scheme, host, port and the "/base" path, and drops only "abc@".
        assertThat(withKey.getApiEndpoint()).isEqualTo("http://localhost:8080/base");

        final ScopeCredentials withoutKey = CredentialsUtils.INSTANCE.extractFromDSN("http://127.0.0.1:4567/");
        assertThat(withoutKey.getApiKey()).isNull();
        // With no user info, the endpoint is the DSN unchanged, trailing slash included.
        assertThat(withoutKey.getApiEndpoint()).isEqualTo("http://127.0.0.1:4567/");
    }

    @Test
    public void a_missing_or_malformed_dsn_is_an_illegal_argument() {
        assertThatThrownBy(() -> CredentialsUtils.INSTANCE.extractFromDSN(null)).isInstanceOf(IllegalArgumentException.class);
        // A space is not allowed in a URI host, so parsing fails.
        assertThatThrownBy(() -> CredentialsUtils.INSTANCE.extractFromDSN("http://bad host/")).isInstanceOf(IllegalArgumentException.class);
        // No scheme, or a port that makes the authority registry-based (no host): refused, the key kept out of the message.
        assertThatThrownBy(() -> CredentialsUtils.INSTANCE.extractFromDSN("KEY1@127.0.0.1:4707"))
                .isInstanceOf(IllegalArgumentException.class).hasMessageStartingWith("Invalid DSN: ").hasMessageNotContaining("KEY1");
        assertThatThrownBy(() -> CredentialsUtils.INSTANCE.extractFromDSN("http://KEY2@127.0.0.1:47O7/"))
                .isInstanceOf(IllegalArgumentException.class).hasMessageStartingWith("Invalid DSN: ").hasMessageNotContaining("KEY2");
    }
}
