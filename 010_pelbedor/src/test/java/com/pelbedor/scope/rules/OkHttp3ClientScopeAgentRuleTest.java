package com.pelbedor.scope.rules;

import com.pelbedor.scope.reporter.internal.remote.model.ScopeData;
import com.pelbedor.scope.reporter.internal.remote.model.ScopeSpan;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.mockito.ArgumentCaptor;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.verify;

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

    final ArgumentCaptor<ScopeData> captor = ArgumentCaptor.forClass(ScopeData.class);
    verify(flushGlobalTracer(), atLeastOnce()).send(captor.capture());
    final List<ScopeSpan> spans = new ArrayList<>();
    for (ScopeData data : captor.getAllValues()) {
      for (ScopeSpan span : data.getSpans()) {
        if (url.equals(span.getTags().get("http.url"))) {
          spans.add(span);
        }
      }
    }
    assertThat(spans).hasSize(1);
    assertThat(spans.get(0).getOperation()).isEqualTo("HTTP GET");
    assertHttpClientSpanSuccess(spans.get(0));
  }
}
