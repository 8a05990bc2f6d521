package com.pelbedor.scope.rules;

import com.pelbedor.scope.ScopeGlobalTracer;
import com.pelbedor.scope.ScopeSpanContainer;
import com.pelbedor.scope.agent.ScopeClassLoaderMatcher;
import com.pelbedor.scope.events.EventFieldsFactory;
import com.pelbedor.scope.events.exception.ThrowableEvent;
import com.pelbedor.scope.logger.ScopeLogger;
import com.pelbedor.scope.logger.ScopeLoggerResolver;
import com.pelbedor.scope.rules.model.JUnit4ScopeDescription;
import com.pelbedor.scope.statistics.StatisticsUtils;
import com.pelbedor.scope.utils.JarUtils;
import com.pelbedor.scope.utils.sourcecode.ExceptionSourceCodeFactory;
import com.pelbedor.scope.utils.sourcecode.ExceptionSourceCodeFrame;

import io.opentracing.Span;
import io.opentracing.Tracer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.bytebuddy.asm.Advice;
import net.bytebuddy.description.method.MethodDescription;
import net.bytebuddy.description.type.TypeDescription;
import net.bytebuddy.matcher.ElementMatcher;
import net.bytebuddy.matcher.ElementMatchers;

import org.apache.commons.lang3.StringUtils;
import org.junit.runner.Description;
import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunNotifier;

/**
 * Instruments JUnit 4 framework.
 */
public class JUnit4ScopeAgentRule extends AbstractScopeAgentRule {

    public static final ScopeLogger LOG = ScopeLoggerResolver.INSTANCE.get();
    /**
     * Holds FAIL or ERROR per test between fireTestFailure and fireTestFinished; a missing entry
     * means PASS.
     */
    public static final Map<Description, String> TEST_STATUS_MAP = new ConcurrentHashMap<Description, String>();
    /**
     * The span of each running test with the scope that activated it, from fireTestStarted to
     * fireTestFinished.
     */
    public static final Map<Description, ScopeSpanContainer> TEST_SPANS = new ConcurrentHashMap<Description, ScopeSpanContainer>();

    private static final String RUN_NOTIFIER_CLASS_NAME = "org.junit.runner.notification.RunNotifier";

    @Override
    protected ElementMatcher<? super TypeDescription> typeMatcher() {
        return ElementMatchers.named(RUN_NOTIFIER_CLASS_NAME);
    }

    @Override
    protected ElementMatcher<ClassLoader> classLoaderMatcher() {
        return ScopeClassLoaderMatcher.hasClassesNamed(RUN_NOTIFIER_CLASS_NAME);
    }

    @Override
    protected Map<? extends ElementMatcher<? super MethodDescription>, String> transformers() {
        // Each entry adds advice to one RunNotifier method; the value is the nested advice class's
        // binary name.
        final Map<ElementMatcher<? super MethodDescription>, String> transformers = new HashMap<>();
        transformers.put(ElementMatchers.named("fireTestStarted"), JUnit4ScopeAgentRule.class.getName() + "$JUnit4StartedTestAdvice");
        transformers.put(ElementMatchers.named("fireTestFailure"), JUnit4ScopeAgentRule.class.getName() + "$JUnit4FailureTestAdvice");
        transformers.put(ElementMatchers.named("fireTestFinished"), JUnit4ScopeAgentRule.class.getName() + "$JUnit4FinishedTestAdvice");
        transformers.put(ElementMatchers.named("fireTestIgnored"), JUnit4ScopeAgentRule.class.getName() + "$JUnit4IgnoredTestAdvice");
        return transformers;
    }

    /**
	 *							Each time a test execution is started, start a new span and activate it
	 */
    public static class JUnit4StartedTestAdvice {
        /**
         * Runs after fireTestStarted returns. The span and its Scope are kept in TEST_SPANS until
         * the finished advice finishes the span and closes the Scope.
         */
        @Advice.OnMethodExit
        public static void exit(@Advice.This RunNotifier thiz, @Advice.Argument(0)Description description) {
            Tracer tracer = ScopeGlobalTracer.get();
            JUnit4ScopeDescription scopeDescription = new JUnit4ScopeDescription(description);
            Span span = tracer.buildSpan(scopeDescription.getMethodName())
                    .withTag("span.kind", "test")
                    .withTag("test.name", scopeDescription.getMethodName())
                    .withTag("test.suite", scopeDescription.getClassName())
                    .withTag("test.framework", JarUtils.resolveJarName(thiz.getClass()))
                    .start();
            // Marks the trace as a test trace (the agent's statistics tell test spans by it).
            span.setBaggageItem("trace.kind", "test");
            StatisticsUtils.INSTANCE.testStarted(span);

			TEST_SPANS.put(description, new ScopeSpanContainer(span, tracer.activateSpan(span)));
        }
    }

    /**
	 * 				Set the error and status tags of the test span, finish it and close its scope
	 */
    public static class JUnit4FinishedTestAdvice {
        @Advice.OnMethodExit
        public static void exit(@Advice.Argument(0)Description description) {
            // No container for a test started before the rule was installed.
            ScopeSpanContainer scopeSpanContainer = TEST_SPANS.remove(description);
            if (scopeSpanContainer == null) {
                return;
            }
            Span span = scopeSpanContainer.getSpan();
            String failedOrErrorStatus = TEST_STATUS_MAP.get(description);

            // Error is true exactly when a status was recorded. A recorded "FAIL" gives error=true
            // and status FAIL; no entry gives error=false and status PASS.
            span.setTag("error", StringUtils.isNotEmpty(failedOrErrorStatus))
                        .setTag("test.status", StringUtils.isEmpty(failedOrErrorStatus) ? "PASS" : failedOrErrorStatus)
                        .finish();
            StatisticsUtils.INSTANCE.testFinished(span);
            scopeSpanContainer.getScope().close();
            // Removed after finishing, so a later run of the same test does not inherit this
            // status.
            TEST_STATUS_MAP.remove(description);
        }
    }

    /**
	 * 			Record FAIL or ERROR based on the failure exception and log it on the test span
	 */
    public static class JUnit4FailureTestAdvice {
        @Advice.OnMethodExit
        public static void exit(@Advice.Argument(0)Failure failure) {
            // A class-level failure (e.g. in @BeforeClass) belongs to no started test.
            ScopeSpanContainer scopeSpanContainer = TEST_SPANS.get(failure.getDescription());
            if (scopeSpanContainer == null) {
                return;
            }
            // An AssertionError counts as FAIL; any other throwable counts as ERROR. The span
            // stays open until fireTestFinished.
            JUnit4ScopeAgentRule.TEST_STATUS_MAP.put(failure.getDescription(),
                    failure.getException() instanceof AssertionError ? "FAIL" : "ERROR");
            // Only logged. A null exception is not an AssertionError, so it is recorded as ERROR,
            // with no event.
            if (failure.getException() == null) {
                LOG.info("Failure Exception is Null");
                return;
            }

            ExceptionSourceCodeFrame exceptionSourceCodeFrame = ExceptionSourceCodeFactory.INSTANCE.createFrame(failure.getException());
            scopeSpanContainer.getSpan().log(EventFieldsFactory.INSTANCE.createFields(ThrowableEvent.newBuilder()
                .withEventType(failure.getException() instanceof AssertionError ? "test_failure" : "error")
                .withThrowable(exceptionSourceCodeFrame.getUserThrowable())
                .withSource(exceptionSourceCodeFrame.getSourceCodeFrame().getLinkPathWithMethodLine())
                .build()
            ));
        }
    }

    /**
	 * 				If a test is skipped (non-executed) report a finished span with SKIP status
	 */
    public static class JUnit4IgnoredTestAdvice {
        /**
         * The span is started and finished at once and never activated, so the active span is
         * unchanged. Its parent is whatever span is active.
         */
        @Advice.OnMethodExit
        public static void exit(@Advice.This RunNotifier thiz, @Advice.Argument(0) Description description) {
            Tracer tracer = ScopeGlobalTracer.get();
            JUnit4ScopeDescription scopeDescription = new JUnit4ScopeDescription(description);
            tracer.buildSpan(scopeDescription.getMethodName())
				.withTag("span.kind", "test")
				.withTag("test.name", scopeDescription.getMethodName())
				.withTag("test.suite", scopeDescription.getClassName())
				.withTag("test.framework", JarUtils.resolveJarName(thiz.getClass()))
				.withTag("test.status", "SKIP")
				.withTag("error", false)
				.start()
				.finish();
        }
    }
}
