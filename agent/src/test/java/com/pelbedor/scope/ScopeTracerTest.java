/*
 * Exercises a tracer built with an in-memory reporter. Spans started while another span is
 * activated take it as parent and copy its baggage, an explicit reference takes precedence over
 * the active span, and ignoreActiveSpan starts a new trace. Finished spans reach the reporter once
 * each, in the order they finish. Closing the tracer then reports the spans still open, flagged
 * and tagged as unfinished. Because close() finishes the span tracker that default tracers share,
 * the @After hook clears that tracker's flag by reflection so that later tests can trace again.
 */
package com.pelbedor.scope;

import static org.assertj.core.api.Assertions.assertThat;

import com.pelbedor.scope.reporter.internal.InMemoryReporter;
import com.pelbedor.scope.span.SpanTrackerImpl;

import io.opentracing.References;
import io.opentracing.Scope;

import java.util.Collections;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.junit.After;
import org.junit.Test;

public class ScopeTracerTest {

  /**
   * Collects finished spans in the order they were reported; the assertions read them back from
   * it.
   */
  private final InMemoryReporter reporter = new InMemoryReporter();
  private final ScopeTracer tracer = ScopeTracer.Builder.newDefault().withReporter(reporter).build();

  /**
   * JUnit runs this after each test, even a failed one. The field is written by name with forced
   * access, so renaming it in SpanTrackerImpl makes this throw at runtime instead of failing
   * compilation.
   */
  @After
  public void reopenSharedSpanTracker() throws IllegalAccessException {
    // close() finishes the span tracker all default tracers share; later tests in this JVM need it open.
    FieldUtils.writeField(SpanTrackerImpl.INSTANCE, "trackerFinished", false, true);
  }

  @Test
  public void buildsSpansReportsEachOnceAndCloseFinishesTheOpenOnes() {
    // Started with no active scope, so root has no parent. Its tag, its baggage and its two logs
    // are checked further down.
    Span root = (Span) tracer.buildSpan("root").withTag("kind", "test").start();
    root.setBaggageItem("user", "u1");
    root.log("hello");
    root.log(Collections.singletonMap("k", "v"));

    Span child;
    Span explicit;
    Span ignoring;
    // Spans started inside this block see root as the active span. Closing the scope deactivates
    // root but does not finish it.
    try (Scope scope = tracer.activateSpan(root)) {
      child = (Span) tracer.buildSpan("child").start();
      explicit = (Span) tracer.buildSpan("explicit").addReference(References.FOLLOWS_FROM, child.context()).start();
      ignoring = (Span) tracer.buildSpan("ignoring").ignoreActiveSpan().start();
    }
    SpanContext rootContext = (SpanContext) root.context();
    SpanContext childContext = (SpanContext) child.context();

    // The active span is the parent; its baggage is inherited.
    assertThat(childContext.getTraceId()).isEqualTo(rootContext.getTraceId());
    assertThat(childContext.getParentSpanId()).isEqualTo(rootContext.getSpanId());
    // extracting("type") reads a property called type from each reference, so exactly one CHILD_OF
    // reference is expected.
    assertThat(child.getReferences()).extracting("type").containsExactly(References.CHILD_OF);
    assertThat(child.getBaggageItem("user")).isEqualTo("u1");
    // An explicit reference wins over the active span; ignoreActiveSpan starts a new trace.
    assertThat(((SpanContext) explicit.context()).getParentSpanId()).isEqualTo(childContext.getSpanId());
    assertThat(explicit.getReferences()).extracting("type").containsExactly(References.FOLLOWS_FROM);
    assertThat(((SpanContext) ignoring.context()).getTraceId()).isNotEqualTo(rootContext.getTraceId());
    assertThat(((SpanContext) ignoring.context()).getParentSpanId()).isNull();

    assertThat(root.getTags()).containsEntry("kind", "test");
    // Two entries: the string log, stored as event "log" with message "hello", and then the map
    // log with its own fields.
    assertThat(root.getLogs()).hasSize(2);
    assertThat(root.getLogs().get(0).getFields()).containsEntry("event", "log").containsEntry("message", "hello");
    assertThat(root.getLogs().get(1).getFields()).containsEntry("k", "v");

    // Baggage set after start changes the context's hash: the tracker must still see the span finish.
    child.setBaggageItem("step", "2");
    child.finish();
    child.finish();
    explicit.finish();
    ignoring.finish();
    // containsExactly also checks order. Root is absent because it is still open.
    assertThat(reporter.getSpans()).containsExactly(child, explicit, ignoring);

    // Root is the only span still open, so it is the only one close() adds, after the three
    // already reported.
    tracer.close();

    assertThat(reporter.getSpans()).containsExactly(child, explicit, ignoring, root);
    assertThat(root.isUnfinished()).isTrue();
    assertThat(root.getTags()).containsEntry("unfinished", true);
    assertThat(child.isUnfinished()).isFalse();
    assertThat(child.getTags()).doesNotContainKey("unfinished");
  }
}
