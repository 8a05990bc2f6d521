package com.pelbedor.scope.rules;

import com.pelbedor.scope.ScopeGlobalTracer;
import com.pelbedor.scope.reporter.internal.remote.model.ScopeSpan;

import io.opentracing.Span;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

public class HttpServletScopeAgentRuleTest extends AbstractSingleScopeAgentRuleTest<HttpServletScopeAgentRule> {

  public static class SampleServlet extends HttpServlet {
    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) {
    }
  }

  @Override
  protected HttpServletScopeAgentRule newInstance() {
    return new HttpServletScopeAgentRule();
  }

  @Override
  protected boolean mustCreatePreviousSpan() {
    return false;
  }

  private static HttpServletRequest request(String url) {
    final HttpServletRequest request = mock(HttpServletRequest.class);
    when(request.getMethod()).thenReturn("GET");
    when(request.getRequestURL()).thenReturn(new StringBuffer(url));
    when(request.getHeaderNames()).thenReturn(Collections.enumeration(Arrays.asList("Accept", "authorization", "Cookie")));
    when(request.getHeader(anyString())).thenReturn("secret");
    when(request.getAttributeNames()).thenReturn(Collections.<String>emptyEnumeration());
    return request;
  }

  /**
   * Serves the request under the rule, checks that the server span no longer stays active on the
   * thread, and returns the reported spans for the URL.
   */
  private List<ScopeSpan> serve(String url, HttpServletResponse response) throws Exception {
    final HttpServletRequest request = request(url);
    final Span activeBefore = ScopeGlobalTracer.get().activeSpan();
    instrumentedTracing(() -> {
      try {
        new SampleServlet().service((ServletRequest) request, (ServletResponse) response);
      } catch (ServletException | IOException e) {
        throw new RuntimeException(e);
      }
    });
    assertThat(ScopeGlobalTracer.get().activeSpan()).isSameAs(activeBefore);
    return reportedSpansTagged("http.url", url);
  }

  @Test
  @SuppressWarnings("unchecked")
  public void tracesServiceAndRestoresTheActiveSpan() throws Exception {
    final String url = "http://127.0.0.1:8080/servlet-ok";
    final HttpServletResponse response = mock(HttpServletResponse.class);
    when(response.getHeaderNames()).thenReturn(Collections.<String>emptyList());
    when(response.getStatus()).thenReturn(200);

    final List<ScopeSpan> spans = serve(url, response);
    assertThat(spans).hasSize(1);
    assertHttpServerSpanSuccess(spans.get(0));
    assertThat((Map<String, Object>) spans.get(0).getTags().get("http.request_headers"))
      .containsEntry("Accept", "secret")
      .containsEntry("authorization", "<hidden>")
      .containsEntry("Cookie", "<hidden>");
  }

  @Test
  public void finishesTheSpanWhenReadingTheResponseFails() throws Exception {
    final String url = "http://127.0.0.1:8080/servlet-exit-fails";
    final HttpServletResponse response = mock(HttpServletResponse.class);
    when(response.getHeaderNames()).thenThrow(new UnsupportedOperationException("no header names"));

    assertThat(serve(url, response)).hasSize(1);
  }
}
