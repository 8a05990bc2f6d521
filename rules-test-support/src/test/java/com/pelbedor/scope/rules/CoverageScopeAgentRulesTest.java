package com.pelbedor.scope.rules;

import com.pelbedor.fixture.CoveredCheck;
import com.pelbedor.fixture.CoveredServlet;
import com.pelbedor.scope.ScopeGlobalTracer;
import com.pelbedor.scope.Span;
import com.pelbedor.scope.coverage.ScopeCoverage;
import com.pelbedor.scope.coverage.extractor.model.ScopeCoverageData;
import com.pelbedor.scope.coverage.instrumentation.CoverageAgentBuilderCreator;
import com.pelbedor.scope.reporter.internal.remote.model.ScopeData;

import io.opentracing.propagation.Format;
import io.opentracing.propagation.TextMapAdapter;

import java.io.File;
import java.lang.instrument.ClassFileTransformer;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.bytebuddy.agent.ByteBuddyAgent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.mockito.ArgumentCaptor;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.*;

/**
 * Coverage per request and per test. The fixtures (com.pelbedor.fixture, sources found under the
 * module folder) load first after the coverage transformer is installed, so JaCoCo instruments them.
 */
public class CoverageScopeAgentRulesTest extends AbstractSingleScopeAgentRuleTest<AbstractScopeAgentRule> {
  private static final String URL = "http://127.0.0.1:8080/covered";
  private static ClassFileTransformer coverage;
  private AbstractScopeAgentRule rule;

  @BeforeClass
  public static void installCoverage() {
    coverage = CoverageAgentBuilderCreator.INSTANCE.create().installOn(ByteBuddyAgent.install());
  }

  @AfterClass
  public static void removeCoverage() {
    ByteBuddyAgent.getInstrumentation().removeTransformer(coverage);
  }

  @Override
  protected AbstractScopeAgentRule newInstance() {
    return rule;
  }

  @Override
  protected boolean mustCreatePreviousSpan() {
    return true;
  }

  private static ScopeCoverage fixture(String name, List<Integer> full, Integer... partial) throws Exception {
    return new ScopeCoverage("com.pelbedor.fixture." + name,
      new File("src/test/java/com/pelbedor/fixture/" + name + ".java").getCanonicalPath(), full, Arrays.asList(partial));
  }

  @Test
  public void coverageBaggageOfTheCallerTagsTheServerSpanWithTheLinesTheRequestRan() throws Exception {
    final io.opentracing.Span caller = ScopeGlobalTracer.get().buildSpan("caller").start();
    caller.setBaggageItem("coverage.enabled", "true");
    final Map<String, String> headers = new HashMap<>();
    ScopeGlobalTracer.get().inject(caller.context(), Format.Builtin.HTTP_HEADERS, new TextMapAdapter(headers));
    final HttpServletRequest request = mock(HttpServletRequest.class);
    when(request.getMethod()).thenReturn("GET");
    when(request.getRequestURL()).thenReturn(new StringBuffer(URL));
    when(request.getHeaderNames()).thenReturn(Collections.enumeration(headers.keySet()));
    when(request.getHeader(anyString())).thenAnswer(i -> headers.get(i.<String>getArgument(0)));
    when(request.getAttributeNames()).thenReturn(Collections.<String>emptyEnumeration());
    final HttpServletResponse response = mock(HttpServletResponse.class);
    when(response.getHeaderNames()).thenReturn(Collections.<String>emptyList());

    rule = new HttpServletScopeAgentRule();
    instrumentedTracing(() -> {
      try {
        new CoveredServlet().service((ServletRequest) request, response);
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });

    final ArgumentCaptor<ScopeData> captor = ArgumentCaptor.forClass(ScopeData.class);
    verify(flushGlobalTracer(), atLeastOnce()).send(captor.capture());
    final Object tag = captor.getAllValues().stream().flatMap(data -> data.getSpans().stream())
      .filter(span -> URL.equals(span.getTags().get("http.url"))).findFirst().get().getTags().get("service.coverage");
    // doGet's ternary took one branch of two and its closing brace ran; doPost did not run.
    assertThat(((ScopeCoverageData) tag).getCoverages()).containsExactly(fixture("CoveredServlet", Arrays.asList(11), 10));
  }

  @Test
  public void aJUnit4TestTagsTheActiveSpanWithTheLinesTheTestRan() throws Exception {
    rule = new JUnit4ScopeCoverageAgentRule();
    instrumentedTracing(() -> JUnitCore.runClasses(CoveredCheck.class));
    final Object tag = ((Span) ScopeGlobalTracer.get().activeSpan()).getTags().get("test.coverage");
    // JUnit 4.13 creates the test instance after fireTestStarted: the constructor (line 6) is the test's.
    assertThat(((ScopeCoverageData) tag).getCoverages()).containsExactly(fixture("CoveredCheck", Arrays.asList(6, 9, 10)));
  }
}
