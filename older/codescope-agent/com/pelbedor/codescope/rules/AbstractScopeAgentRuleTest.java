/*
 * Checks that an agent rule traces JUnit tests correctly. A subclass supplies the rule through
 * newInstance and calls instrumentedTracing with a test class. That installs the rule's
 * transformers into the running JVM, runs the class with JUnitCore, then removes the transformers.
 * staticSetup must register the global tracer first, with a reporter that sends to a mocked
 * Sender. After the subclass finishes, staticFinish closes that tracer, captures the one ScopeData
 * batch sent and asserts the tags and events of the spans named test_succeed, test_failed,
 * test_error and test_skipped.
 */
package com.pelbedor.codescope.rules;

import com.pelbedor.codescope.tracing.ScopeTracer;
import com.pelbedor.codescope.tracing.exceptions.SenderException;
import com.pelbedor.codescope.tracing.reporter.internal.RemoteReporter;
import com.pelbedor.codescope.tracing.reporter.internal.remote.model.ScopeData;
import com.pelbedor.codescope.tracing.reporter.internal.remote.model.ScopeEvent;
import com.pelbedor.codescope.tracing.reporter.internal.remote.model.ScopeSpan;
import com.pelbedor.codescope.tracing.sender.Sender;

import io.opentracing.util.GlobalTracer;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.bytebuddy.agent.ByteBuddyAgent;
import net.bytebuddy.agent.builder.AgentBuilder;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.mockito.ArgumentCaptor;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

/**
 * T is the rule type under test; each subclass binds it and builds a fresh instance in
 * newInstance.
 */
public abstract class AbstractScopeAgentRuleTest<T extends AbstractScopeAgentRule> {

    /**
     * Shared by every test of the class, so staticFinish sees everything the reporter sent during
     * the run.
     */
    private static final Sender MOCK_SENDER = mock(Sender.class);

    private static final ArgumentCaptor<ScopeData> ARGUMENT_CAPTOR = ArgumentCaptor.forClass(ScopeData.class);

    @BeforeClass
    public static void staticSetup() {

        // registerIfAbsent keeps any tracer already registered in the JVM, in which case the
        // mocked sender receives nothing. The huge flush interval stops periodic flushing, so data
        // should only reach the sender when the tracer is closed.
        GlobalTracer.registerIfAbsent(
                ScopeTracer.Builder.newDefault()
                        .withReporter(
                                RemoteReporter.Builder.newDefault()
                                        .withFlushInterval(Integer.MAX_VALUE)
                                        .withSender(MOCK_SENDER)
                                        .build()
                        ).build()
        );
    }

    @AfterClass
    public static void staticFinish() throws SenderException {

        // Closing the tracer flushes the reporter and must come before the verify below, which
        // needs the send to have happened.
        GlobalTracer.get().close();
        // Mockito's plain verify demands exactly one send call, so all spans and events must
        // arrive in a single batch.
        verify(MOCK_SENDER).send(ARGUMENT_CAPTOR.capture());

        ScopeData scopeData = ARGUMENT_CAPTOR.getValue();

        // At least one span is expected for each of the four outcome tests; other spans may also
        // be present.
        assertThat(scopeData.getSpans()).hasSizeGreaterThanOrEqualTo(4);

        Map<String, ScopeSpan> scopeSpansMap = intoSpanMapBasedOnOperationNames(scopeData.getSpans());
        Map<String, List<ScopeEvent>> scopeEventsMapBySpanId = intoEventsMapBasedOnSpanId(scopeData.getEvents());

        assertTestSucceedSpan(scopeSpansMap.get("test_succeed"));
        assertTestFailedSpan(scopeSpansMap.get("test_failed"));
        assertTestErrorSpan(scopeSpansMap.get("test_error"));
        assertTestSkippedSpan(scopeSpansMap.get("test_skipped"));

        // Events are linked to spans through the span id, so each outcome's span is looked up by
        // operation name and its id selects its events.
        assertThatSucceedSpanEvents(
                scopeEventsMapBySpanId.get(scopeSpansMap.get("test_succeed").getSpanContext().getSpanId())
        );

        assertThatFailedSpanEvents(
                scopeEventsMapBySpanId.get(scopeSpansMap.get("test_failed").getSpanContext().getSpanId())
        );

        assertThatErrorSpanEvents(
                scopeEventsMapBySpanId.get(scopeSpansMap.get("test_error").getSpanContext().getSpanId())
        );

        assertThatSkippedSpanEvents(
                scopeEventsMapBySpanId.get(scopeSpansMap.get("test_skipped").getSpanContext().getSpanId())
        );
    }

    /**
     * Null, not empty: the grouping map only gets an entry for a span id that has at least one
     * event.
     */
    private static void assertThatSkippedSpanEvents(List<ScopeEvent> scopeEvents) {
        assertThat(scopeEvents).isNull();
    }

    /**
     * An errored test must leave exactly one event tagged "error" with its exception attached.
     */
    private static void assertThatErrorSpanEvents(List<ScopeEvent> scopeEvents) {
        assertThat(scopeEvents).isNotNull().hasSize(1);
        ScopeEvent scopeEvent = scopeEvents.get(0);
        assertThat(scopeEvent.getFields().get("event")).isEqualTo("error");
        assertThat(scopeEvent.getFields().get("exception")).isNotNull();
    }

    /**
     * A failed assertion is told apart from an error by the "test_failure" event value.
     */
    private static void assertThatFailedSpanEvents(List<ScopeEvent> scopeEvents) {
        assertThat(scopeEvents).isNotNull().hasSize(1);
        ScopeEvent scopeEvent = scopeEvents.get(0);
        assertThat(scopeEvent.getFields().get("event")).isEqualTo("test_failure");
        assertThat(scopeEvent.getFields().get("exception")).isNotNull();
    }

    private static void assertThatSucceedSpanEvents(List<ScopeEvent> scopeEvents) {
        assertThat(scopeEvents).isNull();
    }

    protected abstract T newInstance();

    protected void instrumentedTracing(Class<?> testClass) {

        // Attaches the ByteBuddy agent to the current JVM; later transformer installs depend on
        // it.
        assertThat(ByteBuddyAgent.install()).isInstanceOf(Instrumentation.class);

        T sut = newInstance();

        List<ClassFileTransformer> transformers = new ArrayList<ClassFileTransformer>();

        // Each AgentBuilder yields its own transformer, and each one is kept so it can be removed
        // afterwards.
        for (AgentBuilder agentBuilder : sut.transformers()) {
            transformers.add(agentBuilder.installOnByteBuddyAgent());
        }

        try {

            JUnitCore jUnitCore = new JUnitCore();
            // Runs the test class nested, so its tests produce spans through the instrumented code
            // and the global tracer.
            Result result = jUnitCore.run(testClass);

            assertThat(result.wasSuccessful());

        } finally {
            // Runs even when the nested run throws, so the transformers do not go on rewriting
            // classes loaded later in the JVM.
            for (ClassFileTransformer transformer : transformers) {
                ByteBuddyAgent.getInstrumentation().removeTransformer(transformer);
            }
        }
    }

    protected static Map<String, ScopeSpan> intoSpanMapBasedOnOperationNames(List<ScopeSpan> scopeSpans) {

        Map<String, ScopeSpan> scopeSpansMap = new HashMap<String, ScopeSpan>();

        for (ScopeSpan scopeSpan : scopeSpans) {
            // A later span with the same operation name replaces the earlier one; for example, two
            // "test_failed" spans leave only the second.
            scopeSpansMap.put(scopeSpan.getOperation(), scopeSpan);
        }

        return Collections.unmodifiableMap(scopeSpansMap);
    }

    private static Map<String, List<ScopeEvent>> intoEventsMapBasedOnSpanId(List<ScopeEvent> scopeEvents) {

        Map<String, List<ScopeEvent>> scopeEventsBySpanId = new HashMap<String, List<ScopeEvent>>();

        for (ScopeEvent scopeEvent : scopeEvents) {

            // The first event for a span id creates a mutable list, and later events for that id
            // are appended in their input order.
            if (scopeEventsBySpanId.get(scopeEvent.getContext().getSpanId()) == null) {
                scopeEventsBySpanId.put(scopeEvent.getContext().getSpanId(),
                        new ArrayList<ScopeEvent>(Collections.singletonList(scopeEvent)));
            } else {
                scopeEventsBySpanId.get(scopeEvent.getContext().getSpanId()).add(scopeEvent);
            }
        }

        return Collections.unmodifiableMap(scopeEventsBySpanId);
    }

    /**
     * Every test span must carry kind "test" and name, suite and framework tags. Here the status
     * is SKIP with error false. A span missing from the map arrives as null and causes a
     * NullPointerException.
     */
    protected static void assertTestSkippedSpan(ScopeSpan scopeSpan) {
        assertThat(scopeSpan.getTags().get("span.kind")).isEqualTo("test");
        assertThat(scopeSpan.getTags().get("test.name")).isNotNull();
        assertThat(scopeSpan.getTags().get("test.suite")).isNotNull();
        assertThat(scopeSpan.getTags().get("test.framework")).isNotNull();
        assertThat(scopeSpan.getTags().get("test.status")).isEqualTo("SKIP");
        assertThat(scopeSpan.getTags().get("error")).isEqualTo(Boolean.FALSE);
    }

    /**
     * An error in the test is reported with status ERROR and error set to true.
     */
    protected static void assertTestErrorSpan(ScopeSpan scopeSpan) {
        assertThat(scopeSpan.getTags().get("span.kind")).isEqualTo("test");
        assertThat(scopeSpan.getTags().get("test.name")).isNotNull();
        assertThat(scopeSpan.getTags().get("test.suite")).isNotNull();
        assertThat(scopeSpan.getTags().get("test.framework")).isNotNull();
        assertThat(scopeSpan.getTags().get("test.status")).isEqualTo("ERROR");
        assertThat(scopeSpan.getTags().get("error")).isEqualTo(Boolean.TRUE);
    }

    /**
     * A failing test has status FAIL and also error true, like ERROR; the two differ by status and
     * by event value.
     */
    protected static void assertTestFailedSpan(ScopeSpan scopeSpan) {
        assertThat(scopeSpan.getTags().get("span.kind")).isEqualTo("test");
        assertThat(scopeSpan.getTags().get("test.name")).isNotNull();
        assertThat(scopeSpan.getTags().get("test.suite")).isNotNull();
        assertThat(scopeSpan.getTags().get("test.framework")).isNotNull();
        assertThat(scopeSpan.getTags().get("test.status")).isEqualTo("FAIL");
        assertThat(scopeSpan.getTags().get("error")).isEqualTo(Boolean.TRUE);
    }

    /**
     * Only PASS and SKIP carry error false.
     */
    protected static void assertTestSucceedSpan(ScopeSpan scopeSpan) {
        assertThat(scopeSpan.getTags().get("span.kind")).isEqualTo("test");
        assertThat(scopeSpan.getTags().get("test.name")).isNotNull();
        assertThat(scopeSpan.getTags().get("test.suite")).isNotNull();
        assertThat(scopeSpan.getTags().get("test.framework")).isNotNull();
        assertThat(scopeSpan.getTags().get("test.status")).isEqualTo("PASS");
        assertThat(scopeSpan.getTags().get("error")).isEqualTo(Boolean.FALSE);
    }
}
