/*
 * Shared JUnit base for agent-rule tests: it wires a global Scope tracer and runner to a local
 * mock web server once per JVM, then lets each test run code while a subclass-supplied class file
 * transformer is installed. The static block starts the server before any setup runs, and
 * staticSetup points the tracer's HTTP sender at that server and gives the runner a fixed list of
 * cached backend tests. Tests call instrumentedTracing to run code under instrumentation, then
 * flushGlobalTracer to push reported data out, and the two map helpers to look up spans and
 * events. Registration happens only when nothing is registered yet, so the first class to set up
 * in a JVM decides the global tracer and runner.
 */
package com.pelbedor.scope.rules;

import com.pelbedor.scope.ScopeGlobalTracer;
import com.pelbedor.scope.ScopeTracer;
import com.pelbedor.scope.agent.ScopeAppliedRulesManager;
import com.pelbedor.scope.network.HttpClientResolver;
import com.pelbedor.scope.reporter.internal.RemoteReporter;
import com.pelbedor.scope.reporter.internal.remote.model.ScopeEvent;
import com.pelbedor.scope.reporter.internal.remote.model.ScopeSpan;
import com.pelbedor.scope.runner.ScopeGlobalRunner;
import com.pelbedor.scope.runner.impl.ScopeRunnerImplFactory;
import com.pelbedor.scope.sender.Sender;
import com.pelbedor.scope.sender.internal.HttpSender;
import com.pelbedor.scope.sender.internal.serializers.MsgPackSerializer;
import com.pelbedor.scope.settings.ScopeSettings;
import com.pelbedor.scope.settings.remote.ScopeBackendTest;
import com.pelbedor.scope.settings.remote.ScopeRemoteSettings;

import io.opentracing.Tracer;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import net.bytebuddy.agent.ByteBuddyAgent;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.assertj.core.api.Java6Assertions;
import org.junit.Before;
import org.junit.BeforeClass;
import org.mockito.Mockito;

public abstract class AbstractScopeRunnerAgentRuleTest {

    static {
        // Runs when the class is loaded, so the server is already listening when staticSetup asks
        // it for a URL; the server then lives for the whole JVM rather than for one test class.
        ScopeMockWebServer.start();
        // The hook closes the global tracer before shutting the server down, so the server is
        // still up while the tracer closes.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                ScopeGlobalTracer.get().close();
                ScopeMockWebServer.shutdown();
            }
        });
    }

    @BeforeClass
    public static void staticSetup() {
        // Guarded so that the @BeforeClass of every later test class in the same JVM reuses the
        // first tracer instead of building another one.
        if (!ScopeGlobalTracer.isRegistered()) {
            ScopeSettings settings = Mockito.mock(ScopeSettings.class);
            // Only SCOPE_DSN is stubbed, with the mock server's base URL; every other setting
            // falls back to Mockito's default answer.
            Mockito.when(settings.getSetting("SCOPE_DSN")).thenReturn(ScopeMockWebServer.url(""));
            // A Mockito spy around a real HttpSender: requests still go over HTTP to the mock
            // server, while tests can verify or capture the calls made on the sender.
            Sender mockSender = Mockito.spy(
                HttpSender.Builder.newDefault()
                    .withSerializer(MsgPackSerializer.INSTANCE)
                    .withHttpClient(HttpClientResolver.INSTANCE.get(settings))
                    .build()
            );
            // The health-check interval is set to Integer.MAX_VALUE, as long an interval as an int
            // can express.
            Tracer scopeTracer = ScopeTracer.Builder.newDefault()
                .withReporter(RemoteReporter.Builder.newDefault()
                    .withHealthCheckInterval(Integer.MAX_VALUE)
                    .withSender(mockSender)
                    .build()
            ).build();
            ScopeGlobalTracer.registerIfAbsent(scopeTracer);
        }
        // Same once-per-JVM guard for the global runner.
        if (!ScopeGlobalRunner.isRegistered()) {
            // Only getCachedTests is stubbed on the remote settings; the runner is built from the
            // pairs listed below.
            ScopeRemoteSettings remoteSettings = Mockito.mock(ScopeRemoteSettings.class);
            // Each entry pairs a fully qualified test class name, with $ marking a nested class,
            // with a test name, covering fixture classes for JUnit 3.8, JUnit 4, PowerMock, JUnit
            // 5, TestNG and both Spock packages. Parameterized and unrolled cases carry a suffix
            // in the name, so each invocation appears as its own entry.
            List<ScopeBackendTest> tests = Arrays.asList(
                    new ScopeBackendTest("com.pelbedor.scope.rules.JUnit38ScopeRunnerAgentRuleTest$TestSucceed", "test_succeed"),
                    new ScopeBackendTest("com.pelbedor.scope.rules.JUnit38ScopeRunnerAgentRuleTest$TestConcreteSucceed", "test_base_succeed"),
                    new ScopeBackendTest("com.pelbedor.scope.rules.JUnit38ScopeRunnerAgentRuleTest$TestFailed", "test_failed"),
                    new ScopeBackendTest("com.pelbedor.scope.rules.JUnit38ScopeRunnerAgentRuleTest$TestError", "test_error"),
                    new ScopeBackendTest("com.pelbedor.scope.rules.JUnit4ComposedScopeRunnerAgentRuleTest$TestSucceed", "test_succeed"),
                    new ScopeBackendTest("com.pelbedor.scope.rules.JUnit4ComposedScopeRunnerAgentRuleTest$ConcreteTestSucceed", "base_test_succeed"),
                    new ScopeBackendTest("com.pelbedor.scope.rules.JUnit4ComposedScopeRunnerAgentRuleTest$ParameterizedTestSucceed", "parameterized_test_succeed (0df2108b)"),
                    new ScopeBackendTest("com.pelbedor.scope.rules.JUnit4ComposedScopeRunnerAgentRuleTest$ParameterizedTestSucceed", "parameterized_test_succeed (4254d87b)"),
                    new ScopeBackendTest("com.pelbedor.scope.rules.JUnit4ComposedScopeRunnerAgentRuleTest$TestFailed", "test_failed"),
                    new ScopeBackendTest("com.pelbedor.scope.rules.JUnit4ComposedScopeRunnerAgentRuleTest$TestError", "test_error"),
                    new ScopeBackendTest("com.pelbedor.scope.rules.JUnit4ComposedScopeRunnerAgentRuleTest$TestSkipped", "test_skipped"),
                    new ScopeBackendTest("com.pelbedor.scope.rules.JUnit4ComposedScopeRunnerAgentRuleTest$TestSkippedClass", "test_skipped_class_1"),
                    new ScopeBackendTest("com.pelbedor.scope.rules.JUnit4ComposedScopeRunnerAgentRuleTest$TestSkippedClass", "test_skipped_class_2"),
                    new ScopeBackendTest("com.pelbedor.scope.rules.JUnit4ComposedScopeRunnerAgentRuleTest$TestSkippedClass", "test_skipped_class_3"),
                    new ScopeBackendTest("com.pelbedor.scope.rules.JUnit4ComposedScopeRunnerAgentRuleTest$TestSkippedClass", "test_skipped_class_4"),
                    new ScopeBackendTest("com.pelbedor.scope.rules.JUnit4PowerMockScopeRunnerAgentRuleTest$TestSucceed", "test_succeed"),
                    new ScopeBackendTest("com.pelbedor.scope.rules.JUnit4PowerMockScopeRunnerAgentRuleTest$ConcreteTestSucceed", "base_test_succeed"),
                    new ScopeBackendTest("com.pelbedor.scope.rules.JUnit4PowerMockScopeRunnerAgentRuleTest$TestFailed", "test_failed"),
                    new ScopeBackendTest("com.pelbedor.scope.rules.JUnit4PowerMockScopeRunnerAgentRuleTest$TestError", "test_error"),
                    new ScopeBackendTest("com.pelbedor.scope.rules.JUnit4PowerMockScopeRunnerAgentRuleTest$TestSkipped", "test_skipped"),
                    new ScopeBackendTest("com.pelbedor.scope.rules.JUnit5ComposedScopeRunnerAgentRuleTest$TestSucceed", "test_succeed"),
                    new ScopeBackendTest("com.pelbedor.scope.rules.JUnit5ComposedScopeRunnerAgentRuleTest$ConcreteTestSuccess", "base_test_succeed"),
                    new ScopeBackendTest("com.pelbedor.scope.rules.JUnit5ComposedScopeRunnerAgentRuleTest$ParameterizedTestClass", "parameterized_test (0df2108b)"),
                    new ScopeBackendTest("com.pelbedor.scope.rules.JUnit5ComposedScopeRunnerAgentRuleTest$ParameterizedTestClass", "parameterized_test (4254d87b)"),
                    new ScopeBackendTest("com.pelbedor.scope.rules.JUnit5ComposedScopeRunnerAgentRuleTest$TestFailed", "test_failed"),
                    new ScopeBackendTest("com.pelbedor.scope.rules.JUnit5ComposedScopeRunnerAgentRuleTest$TestError", "test_error"),
                    new ScopeBackendTest("com.pelbedor.scope.rules.JUnit5ComposedScopeRunnerAgentRuleTest$DynamicTestFactory", "dynamic_test_succeed"),
                    new ScopeBackendTest("com.pelbedor.scope.rules.JUnit5ComposedScopeRunnerAgentRuleTest$DynamicTestFactory", "dynamic_test_failed"),
                    new ScopeBackendTest("com.pelbedor.scope.rules.JUnit5ComposedScopeRunnerAgentRuleTest$DynamicTestFactory", "dynamic_test_error"),
                    new ScopeBackendTest("com.pelbedor.scope.rules.JUnit5ComposedScopeRunnerAgentRuleTest$TestSkipped", "test_skipped"),
                    new ScopeBackendTest("com.pelbedor.scope.rules.TestNgScopeRunnerAgentRuleTest$TestSucceed", "test_succeed"),
                    new ScopeBackendTest("com.pelbedor.scope.rules.TestNgScopeRunnerAgentRuleTest$ConcreteTest", "base_test_succeed"),
                    new ScopeBackendTest("com.pelbedor.scope.rules.TestNgScopeRunnerAgentRuleTest$ParameterizedTestClass", "parameterized_test (583e1364)"),
                    new ScopeBackendTest("com.pelbedor.scope.rules.TestNgScopeRunnerAgentRuleTest$TestFailed", "test_failed"),
                    new ScopeBackendTest("com.pelbedor.scope.rules.TestNgScopeRunnerAgentRuleTest$TestError", "test_error"),
                    new ScopeBackendTest("com.pelbedor.scope.rules.TestNgScopeRunnerAgentRuleTest$TestSkipped", "test_skipped"),
                    new ScopeBackendTest("com.pelbedor.scope.rules.TestAssumedSuite", "test_assumed"),
                    new ScopeBackendTest("com.pelbedor.scope.rules.TestCanceledSuite", "test_canceled"),
                    new ScopeBackendTest("com.pelbedor.scope.rules.TestErrorSuite", "test_error"),
                    new ScopeBackendTest("com.pelbedor.scope.rules.TestFailedSuite", "test_failed"),
                    new ScopeBackendTest("com.pelbedor.scope.rules.TestSucceedSuite", "test_succeed"),
                    new ScopeBackendTest("spock2.runner.foo.bar.TestSucceed", "test succeed"),
                    new ScopeBackendTest("spock2.runner.foo.bar.TestError", "test error"),
                    new ScopeBackendTest("spock2.runner.foo.bar.TestFailure", "test failed"),
                    new ScopeBackendTest("spock2.runner.foo.bar.TestSkipped", "test skipped"),
                    new ScopeBackendTest("spock2.runner.foo.bar.TestParameters", "maximum of two numbers [a: 3, b: 7, c: 7, #0] (8ded3022)"),
                    new ScopeBackendTest("spock2.runner.foo.bar.TestParameters", "maximum of two numbers (8ded3022)"),
                    new ScopeBackendTest("spock2.runner.foo.bar.TestParameters", "maximum of two numbers [a: 5, b: 4, c: 5, #1] (589ac58f)"),
                    new ScopeBackendTest("spock2.runner.foo.bar.TestParameters", "maximum of two numbers (589ac58f)"),
                    new ScopeBackendTest("spock2.runner.foo.bar.TestParameters", "maximum of two numbers [a: 9, b: 9, c: 9, #2] (566482f6)"),
                    new ScopeBackendTest("spock2.runner.foo.bar.TestParameters", "maximum of two numbers (566482f6)"),
                    new ScopeBackendTest("spock2.runner.foo.bar.TestParameters", "minimum of 3 and 7 is 3 (2d27b521)"),
                    new ScopeBackendTest("spock2.runner.foo.bar.TestParameters", "minimum of #a and #b is #c (2d27b521)"),
                    new ScopeBackendTest("spock2.runner.foo.bar.TestParameters", "minimum of 5 and 4 is 4 (2a8fccdf)"),
                    new ScopeBackendTest("spock2.runner.foo.bar.TestParameters", "minimum of #a and #b is #c (2a8fccdf)"),
                    new ScopeBackendTest("spock2.runner.foo.bar.TestParameters", "minimum of 9 and 9 is 9 (566482f6)"),
                    new ScopeBackendTest("spock2.runner.foo.bar.TestParameters", "minimum of #a and #b is #c (566482f6)"),
                    new ScopeBackendTest("spock2.runner.foo.bar.TestParameters", "Fred is a male person (89baf9cb)"),
                    new ScopeBackendTest("spock2.runner.foo.bar.TestParameters", "Wilma is a female person (be3e49b4)"),
                    new ScopeBackendTest("spock1.runner.foo.bar.TestSucceed", "test succeed"),
                    new ScopeBackendTest("spock1.runner.foo.bar.TestFailure", "test failed"),
                    new ScopeBackendTest("spock1.runner.foo.bar.TestError", "test error"),
                    new ScopeBackendTest("spock1.runner.foo.bar.TestSkipped", "test skipped"),
                    new ScopeBackendTest("spock1.runner.foo.bar.TestParameters", "length of Spock's and his friends' names"),
                    new ScopeBackendTest("spock1.runner.foo.bar.TestParametersUnroll", "maximum of two numbers (8ded3022)"),
                    new ScopeBackendTest("spock1.runner.foo.bar.TestParametersUnroll", "maximum of two numbers (589ac58f)"),
                    new ScopeBackendTest("spock1.runner.foo.bar.TestParametersUnroll", "maximum of two numbers (566482f6)"),
                    new ScopeBackendTest("spock1.runner.foo.bar.TestParametersUnroll", "minimum of 3 and 7 is 3 (2d27b521)"),
                    new ScopeBackendTest("spock1.runner.foo.bar.TestParametersUnroll", "minimum of 5 and 4 is 4 (2a8fccdf)"),
                    new ScopeBackendTest("spock1.runner.foo.bar.TestParametersUnroll", "minimum of 9 and 9 is 9 (566482f6)"),
                    new ScopeBackendTest("spock1.runner.foo.bar.TestParametersUnroll", "minimum of 9 and 9 is 9 (566482f6)"),
                    new ScopeBackendTest("spock1.runner.foo.bar.TestParametersUnroll", "Fred is a male person (89baf9cb)"),
                    new ScopeBackendTest("spock1.runner.foo.bar.TestParametersUnroll", "Wilma is a female person (be3e49b4)")
            );
            Mockito.when(remoteSettings.getCachedTests()).thenReturn(tests);
            // The runner is created from the mocked remote settings, so the cached-tests list
            // stays fixed for the rest of the JVM.
            ScopeGlobalRunner.registerIfAbsent(ScopeRunnerImplFactory.INSTANCE.create(remoteSettings));
        }
    }

    @Before
    public void setup() {
        // Runs before every test method, cleaning up ScopeAppliedRulesManager per test rather than
        // once per class.
        ScopeAppliedRulesManager.INSTANCE.cleanUp();
    }

    /**
     * Subclasses install their rule's instrumentation and return the resulting transformer, which
     * instrumentedTracing removes after the test logic runs.
     */
    protected abstract ClassFileTransformer getTransformer();

    protected void instrumentedTracing(Runnable testLogicExecution) {
        // The agent has to be installed before getTransformer, because subclasses install onto the
        // Byte Buddy agent; the assertion fails the test if install does not return an
        // Instrumentation.
        Java6Assertions.assertThat(ByteBuddyAgent.install()).isInstanceOf(Instrumentation.class);
        ClassFileTransformer transformer = getTransformer();
        try {
            testLogicExecution.run();
        } finally {
            // Removing in finally means a test that throws still leaves no transformer registered
            // for later tests in the same JVM.
            ByteBuddyAgent.getInstrumentation().removeTransformer(transformer);
        }
    }

    protected static Sender flushGlobalTracer() throws IllegalAccessException, InterruptedException, ExecutionException, TimeoutException {
        ScopeGlobalTracer scopeGlobalTracer = (ScopeGlobalTracer) ScopeGlobalTracer.get();
        // The wrapped ScopeTracer sits in the private field tracer, so it is read by reflection
        // with forced access. The casts match the types staticSetup registers; a global tracer of
        // any other type fails here with ClassCastException.
        Field tracerField = FieldUtils.getField(ScopeGlobalTracer.class, "tracer", true);
        // Below, the reporter is flushed and the returned future awaited for at most 10 seconds,
        // so a stalled send surfaces as TimeoutException instead of a hang; the reporter's sender
        // is then returned for callers to inspect.
        final ScopeTracer scopeTracer = (ScopeTracer) tracerField.get(scopeGlobalTracer);
        ((RemoteReporter) scopeTracer.reporter()).flush().get(10, TimeUnit.SECONDS);
        return ((RemoteReporter) scopeTracer.reporter()).sender();
    }

    /**
     * Keys spans by operation name; when two spans share a name the later one in iteration order
     * wins, so spans a(id 1) and a(id 2) give {a: span 2}. The returned map is read-only.
     */
    protected static Map<String, ScopeSpan> intoSpanMapBasedOnOperationNames(Collection<ScopeSpan> scopeSpans) {
        Map<String, ScopeSpan> scopeSpansMap = new HashMap<String, ScopeSpan>();
        for (ScopeSpan scopeSpan : scopeSpans) {
            scopeSpansMap.put(scopeSpan.getOperation(), scopeSpan);
        }
        return Collections.unmodifiableMap(scopeSpansMap);
    }

    /**
     * Groups events by their context's span id, keeping each group in iteration order: events
     * A(s1), B(s2), C(s1) give {s1: [A, C], s2: [B]}.
     */
    protected static Map<String, List<ScopeEvent>> intoEventsMapBasedOnSpanId(Collection<ScopeEvent> scopeEvents) {
        Map<String, List<ScopeEvent>> scopeEventsBySpanId = new HashMap<String, List<ScopeEvent>>();
        for (ScopeEvent scopeEvent : scopeEvents) {
            if (scopeEventsBySpanId.get(scopeEvent.getContext().getSpanId()) == null) {
                // Collections.singletonList is immutable, so it is copied into an ArrayList;
                // without the copy the add below for a span's second event would throw.
                scopeEventsBySpanId.put(scopeEvent.getContext().getSpanId(), new ArrayList<ScopeEvent>(Collections.singletonList(scopeEvent)));
            } else {
                scopeEventsBySpanId.get(scopeEvent.getContext().getSpanId()).add(scopeEvent);
            }
        }
        // Only the outer map is wrapped as unmodifiable; the lists inside remain mutable
        // ArrayLists.
        return Collections.unmodifiableMap(scopeEventsBySpanId);
    }
}
