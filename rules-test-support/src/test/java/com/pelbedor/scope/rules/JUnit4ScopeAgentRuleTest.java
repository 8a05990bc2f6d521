package com.pelbedor.scope.rules;

import com.pelbedor.scope.ScopeGlobalTracer;
import com.pelbedor.scope.reporter.internal.remote.model.ScopeData;
import com.pelbedor.scope.reporter.internal.remote.model.ScopeEvent;
import com.pelbedor.scope.reporter.internal.remote.model.ScopeSpan;

import io.opentracing.Span;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Ignore;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.mockito.ArgumentCaptor;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.verify;

public class JUnit4ScopeAgentRuleTest extends AbstractSingleScopeAgentRuleTest<JUnit4ScopeAgentRule> {

  public static class Sample {
    @Test
    public void passes() {
    }

    @Test
    public void fails() {
      Assert.fail("expected");
    }

    @Test
    public void throwsError() {
      throw new IllegalStateException("boom");
    }

    @Ignore
    @Test
    public void skipped() {
    }
  }

  public static class FailingSetup {
    @BeforeClass
    public static void setUp() {
      throw new IllegalStateException("setup");
    }

    @Test
    public void neverRuns() {
    }
  }

  @Override
  protected JUnit4ScopeAgentRule newInstance() {
    return new JUnit4ScopeAgentRule();
  }

  @Override
  protected boolean mustCreatePreviousSpan() {
    return false;
  }

  @Test
  public void reportsOneSpanPerTest() throws Exception {
    final Span activeBefore = ScopeGlobalTracer.get().activeSpan();
    // A class-level failure belongs to no test: it is the run's failure, and gives no span.
    instrumentedTracing(() -> assertThat(JUnitCore.runClasses(Sample.class, FailingSetup.class).getFailureCount()).isEqualTo(3));
    // Each test's scope is closed when the test finishes.
    assertThat(ScopeGlobalTracer.get().activeSpan()).isSameAs(activeBefore);

    final ArgumentCaptor<ScopeData> captor = ArgumentCaptor.forClass(ScopeData.class);
    verify(flushGlobalTracer(), atLeastOnce()).send(captor.capture());
    final List<ScopeSpan> spans = new ArrayList<>();
    final List<ScopeEvent> events = new ArrayList<>();
    for (ScopeData data : captor.getAllValues()) {
      for (ScopeSpan span : data.getSpans()) {
        if (Sample.class.getName().equals(span.getTags().get("test.suite"))) {
          spans.add(span);
        }
      }
      events.addAll(data.getEvents());
    }
    final Map<String, ScopeSpan> tests = intoSpanMapBasedOnOperationNames(spans);
    final Map<String, List<ScopeEvent>> eventsBySpanId = intoEventsMapBasedOnSpanId(events);
    assertThat(spans).hasSize(4);
    assertThat(captor.getAllValues()).flatExtracting(ScopeData::getSpans)
      .noneMatch(span -> FailingSetup.class.getName().equals(span.getTags().get("test.suite")));

    assertThat(tests.get("passes").getTags()).containsEntry("test.status", "PASS").containsEntry("error", false)
      .containsEntry("test.name", "passes");
    assertThat((String) tests.get("passes").getTags().get("test.framework")).startsWith("junit");
    assertThatSucceedSpanEvents(eventsBySpanId.get(tests.get("passes").getSpanContext().getSpanId()));
    assertThat(tests.get("fails").getTags()).containsEntry("test.status", "FAIL").containsEntry("error", true);
    assertThatFailedSpanEvents(eventsBySpanId.get(tests.get("fails").getSpanContext().getSpanId()));
    assertThat(tests.get("throwsError").getTags()).containsEntry("test.status", "ERROR").containsEntry("error", true);
    assertThatErrorSpanEvents(eventsBySpanId.get(tests.get("throwsError").getSpanContext().getSpanId()));
    assertThat(tests.get("skipped").getTags()).containsEntry("test.status", "SKIP").containsEntry("error", false);
  }
}
