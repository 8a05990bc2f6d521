/*
 * Drives the remote reporting path against a MockWebServer. A span finished through a ScopeTracer
 * is flushed as a single msgpack POST to the ingest path under the DSN. The body carries the span,
 * its log as an event tied by span id, and metadata with an agent id. The DSN's user info becomes
 * the API key header only when present. The senders retry a 503 and stop at the first success, but
 * treat a 501 as final.
 */
package com.pelbedor.scope.reporter.internal;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.pelbedor.scope.ScopeTracer;
import com.pelbedor.scope.network.HttpClientResolver;
import com.pelbedor.scope.reporter.internal.remote.model.ScopeData;
import com.pelbedor.scope.sender.internal.HttpSender;
import com.pelbedor.scope.sender.internal.OkHttpSender;
import com.pelbedor.scope.sender.internal.serializers.MsgPackSerializer;
import com.pelbedor.scope.settings.ScopeSettings;
import io.opentracing.Span;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Rule;
import org.junit.Test;
import org.msgpack.jackson.dataformat.MessagePackFactory;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.assertj.core.api.Assertions.assertThat;

public class RemoteReporterTest {

    // MockWebServer is a JUnit rule: it starts before each test and shuts down after it.
    @Rule
    public final MockWebServer server = new MockWebServer();

    private String dsn(String apiKey) {
        return "http://" + (apiKey != null ? apiKey + "@" : "") + server.getHostName() + ":" + server.getPort() + "/base";
    }

    /**
     * Builds a fresh HttpSender for each call, with an HTTP client resolved from settings that
     * hold only the DSN.
     */
    private HttpSender sender(String apiKey) {
        return HttpSender.Builder.newDefault()
                .withSerializer(MsgPackSerializer.INSTANCE)
                .withHttpClient(HttpClientResolver.INSTANCE.get(new ScopeSettings(Collections.<String, Object>singletonMap("SCOPE_DSN", dsn(apiKey)))))
                .build();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void spans_and_their_events_reach_the_backend_in_a_batch_and_the_reporter_closes_cleanly() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(200));
        // The interval is set to the largest int so that no health check is expected during the
        // test. The request count checked at the end can then stay at one.
        final RemoteReporter reporter = RemoteReporter.Builder.newDefault()
                .withHealthCheckInterval(Integer.MAX_VALUE)
                .withSender(sender("abc"))
                .build();
        final ScopeTracer tracer = ScopeTracer.Builder.newDefault().withReporter(reporter).build();
        final Span span = tracer.buildSpan("op").withTag("test.status", "PASS").start();
        span.log("something happened");
        span.finish();

        // flush yields a future of whether the batch was sent. The test waits up to ten seconds
        // for it to be true.
        assertThat(reporter.flush().get(10, TimeUnit.SECONDS)).isTrue();

        // takeRequest returns null if nothing arrives within five seconds, and the next line then
        // fails.
        final RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertThat(request.getMethod()).isEqualTo("POST");
        assertThat(request.getPath()).isEqualTo("/base/api/agent/ingest");
        assertThat(request.getHeader("User-Agent")).startsWith("scope-agent-java");
        assertThat(request.getHeader("X-Scope-ApiKey")).isEqualTo("abc");
        assertThat(request.getHeader("Content-Type")).startsWith("application/msgpack");
        // The body is msgpack. Jackson with MessagePackFactory decodes it into plain maps and
        // lists.
        final Map<String, Object> data = new ObjectMapper(new MessagePackFactory()).readValue(request.getBody().readByteArray(), Map.class);
        final List<Map<String, Object>> spans = (List<Map<String, Object>>) data.get("spans");
        final List<Map<String, Object>> events = (List<Map<String, Object>>) data.get("events");
        assertThat(spans).hasSize(1);
        assertThat(spans.get(0).get("operation")).isEqualTo("op");
        assertThat((Map<String, Object>) spans.get(0).get("tags")).containsEntry("test.status", "PASS");
        assertThat(events).hasSize(1);
        // The event's span_id equals the span's, which ties the log to its span.
        assertThat(((Map<String, Object>) events.get(0).get("context")).get("span_id"))
                .isEqualTo(((Map<String, Object>) spans.get(0).get("context")).get("span_id"));
        assertThat((Map<String, Object>) data.get("metadata")).containsKey("agent.id");

        reporter.close();
        // Closed with nothing buffered: nothing more is sent.
        assertThat(server.getRequestCount()).isEqualTo(1);
    }

    @Test
    public void a_5xx_other_than_501_is_retried_and_a_501_is_not() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(503));
        server.enqueue(new MockResponse().setResponseCode(200));
        // An empty payload: only the status codes matter in this test.
        final ScopeData data = new ScopeData(Collections.<String, Object>emptyMap(), null,
                Collections.emptyList(), Collections.emptyList());

        // Gets 503 and then 200, so the send succeeds after two requests.
        assertThat(sender(null).send(data)).isTrue();
        assertThat(server.getRequestCount()).isEqualTo(2);

        server.enqueue(new MockResponse().setResponseCode(501));
        // No retry on 501: the count rises by exactly one, and send returns false.
        assertThat(sender(null).send(data)).isFalse();
        assertThat(server.getRequestCount()).isEqualTo(3);

        // The OkHttpSender stops at the first success too (the spare answers would take repeats).
        for (int code : new int[]{503, 200, 200, 200}) {
            server.enqueue(new MockResponse().setResponseCode(code));
        }
        // Built directly from the DSN string rather than through HttpClientResolver.
        final OkHttpSender okHttpSender = OkHttpSender.Builder.newDefault(dsn(null)).build();
        assertThat(okHttpSender.send(data)).isTrue();
        okHttpSender.close();
        // 3 earlier requests plus 503 and 200 make 5.
        assertThat(server.getRequestCount()).isEqualTo(5);
    }

    @Test
    public void a_dsn_without_an_api_key_sends_no_key_header() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(200));
        sender(null).send(new ScopeData(Collections.<String, Object>emptyMap(), null,
                Collections.emptyList(), Collections.emptyList()));

        // Without a timeout, takeRequest blocks until a request arrives.
        final RecordedRequest request = server.takeRequest();
        assertThat(request.getPath()).isEqualTo("/base/api/agent/ingest");
        // The header must be absent, not sent empty.
        assertThat(request.getHeader("X-Scope-ApiKey")).isNull();
    }
}
