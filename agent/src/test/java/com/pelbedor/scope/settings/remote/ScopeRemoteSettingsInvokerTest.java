/*
 * Checks ScopeRemoteSettingsInvoker against a MockWebServer. It posts msgpack metadata to
 * /api/agent/config under the DSN and reads the JSON reply's "cached" list into ScopeBackendTest
 * entries. An error status, a reply with an unknown field, or a malformed DSN each give the shared
 * EMPTY settings instead of throwing.
 */
package com.pelbedor.scope.settings.remote;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.pelbedor.scope.settings.ScopeSettings;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Rule;
import org.junit.Test;
import org.msgpack.jackson.dataformat.MessagePackFactory;

import java.util.Collections;
import java.util.Map;

import static org.assertj.core.api.Assertions.assertThat;

public class ScopeRemoteSettingsInvokerTest {

    // MockWebServer is a JUnit rule: it starts before each test and shuts down after it.
    @Rule
    public final MockWebServer server = new MockWebServer();

    private static ScopeSettings dsn(String dsn) {
        return new ScopeSettings(Collections.<String, Object>singletonMap("SCOPE_DSN", dsn));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void the_metadata_is_posted_and_the_cached_tests_come_back() throws Exception {
        // One cached entry, given by its test_suite and test_name fields.
        server.enqueue(new MockResponse().setResponseCode(200)
                .setBody("{\"cached\":[{\"test_suite\":\"com.example.FooTest\",\"test_name\":\"passes\"}]}"));

        // server.url("/") is the server's base URL. The config path is appended to it.
        final ScopeRemoteSettings remoteSettings = ScopeRemoteSettingsInvoker.INSTANCE.invoke(dsn(server.url("/").toString()));

        // containsExactly compares with equals, so a new ScopeBackendTest with the same suite and
        // name must count as equal.
        assertThat(remoteSettings.getCachedTests()).containsExactly(new ScopeBackendTest("com.example.FooTest", "passes"));
        final RecordedRequest request = server.takeRequest();
        assertThat(request.getPath()).isEqualTo("/api/agent/config");
        assertThat(request.getHeader("User-Agent")).startsWith("scope-agent-java");
        // The request body is msgpack, while the reply was JSON.
        final Map<String, Object> metadata = new ObjectMapper(new MessagePackFactory()).readValue(request.getBody().readByteArray(), Map.class);
        assertThat(metadata).containsKeys("agent.id", "repository", "commit");
    }

    @Test
    public void a_failure_gives_empty_settings() {
        server.enqueue(new MockResponse().setResponseCode(500));
        // isSameAs: the EMPTY constant itself, not an equal copy.
        assertThat(ScopeRemoteSettingsInvoker.INSTANCE.invoke(dsn(server.url("/").toString()))).isSameAs(ScopeRemoteSettings.EMPTY);

        // The unknown field causes the whole reply to be rejected, even though its cached list is
        // valid.
        server.enqueue(new MockResponse().setResponseCode(200).setBody("{\"cached\":[],\"unknown\":1}"));
        assertThat(ScopeRemoteSettingsInvoker.INSTANCE.invoke(dsn(server.url("/").toString()))).isSameAs(ScopeRemoteSettings.EMPTY);

        // A malformed DSN is a failure too, not an exception for premain.
        assertThat(ScopeRemoteSettingsInvoker.INSTANCE.invoke(dsn("http://bad host/"))).isSameAs(ScopeRemoteSettings.EMPTY);
    }
}
