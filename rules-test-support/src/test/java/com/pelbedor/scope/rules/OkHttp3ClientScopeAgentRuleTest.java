package com.pelbedor.scope.rules;

import com.pelbedor.scope.reporter.internal.remote.model.ScopeSpan;

import java.io.IOException;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;

import org.junit.Test;

import static org.assertj.core.api.Assertions.assertThat;

public class OkHttp3ClientScopeAgentRuleTest extends AbstractSingleScopeAgentRuleTest<OkHttp3ClientScopeAgentRule> {

  @Override
  protected OkHttp3ClientScopeAgentRule newInstance() {
    return new OkHttp3ClientScopeAgentRule();
  }

  @Override
  protected boolean mustCreatePreviousSpan() {
    return true;
  }

  @Test
  public void tracesEachCallOnce() throws Exception {
    final String url = ScopeMockWebServer.url("/okhttp3-ok");
    instrumentedTracing(() -> {
      // newBuilder() copies the interceptor of the first client: the call must still give one span.
      final OkHttpClient client = new OkHttpClient().newBuilder().build();
      try {
        client.newCall(new Request.Builder().url(url).build()).execute().close();
      } catch (IOException e) {
        throw new RuntimeException(e);
      }
    });

    final List<ScopeSpan> spans = reportedSpansTagged("http.url", url);
    assertThat(spans).hasSize(1);
    assertThat(spans.get(0).getOperation()).isEqualTo("HTTP GET");
    assertHttpClientSpanSuccess(spans.get(0));
  }

  @Test
  public void capturesABodyThatCanBeWrittenOnlyOnce() throws Exception {
    final String url = ScopeMockWebServer.url("/okhttp3-one-shot");
    final RequestBody oneShotBody = new RequestBody() {
      private boolean written;

      @Override
      public MediaType contentType() {
        return MediaType.parse("text/plain");
      }

      @Override
      public void writeTo(BufferedSink sink) throws IOException {
        if (written) {
          throw new IllegalStateException("body already consumed");
        }
        written = true;
        sink.writeUtf8("hello-body");
      }
    };
    instrumentedTracing(() -> {
      try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).post(oneShotBody).build()).execute()) {
        assertThat(response.code()).isEqualTo(200);
      } catch (IOException e) {
        throw new RuntimeException(e);
      }
    });

    final List<ScopeSpan> spans = reportedSpansTagged("http.url", url);
    assertThat(spans).hasSize(1);
    assertThat(spans.get(0).getTags().get("http.request_payload")).isEqualTo("hello-body");
  }
}
