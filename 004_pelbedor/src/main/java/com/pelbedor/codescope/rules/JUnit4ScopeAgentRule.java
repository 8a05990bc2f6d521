package com.pelbedor.codescope.rules;

import com.pelbedor.codescope.rules.transformer.ScopeAgentAdvicedTransformer;
import com.pelbedor.codescope.tracing.events.EventFieldsFactory;
import com.pelbedor.codescope.tracing.utils.JarUtils;

import io.opentracing.Span;
import io.opentracing.Tracer;
import io.opentracing.util.GlobalTracer;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.bytebuddy.agent.builder.AgentBuilder;
import net.bytebuddy.asm.Advice;
import net.bytebuddy.matcher.ElementMatchers;

import org.apache.commons.lang3.StringUtils;
import org.junit.runner.Description;
import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunNotifier;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Instruments JUnit 4 framework.
 */
public class JUnit4ScopeAgentRule extends AbstractScopeAgentRule {

    public static final Logger LOG = LoggerFactory.getLogger(JUnit4ScopeAgentRule.class);
    /**
     * Holds FAIL or ERROR per test method name between fireTestFailure and fireTestFinished; a
     * missing entry means PASS. The key is the method name alone, without the class.
     */
    public static final Map<String, String> TEST_STATUS_MAP = new ConcurrentHashMap<String, String>();

    @Override
    protected Class instrumentedClass() {
        return RunNotifier.class;
    }

    @Override
    public Iterable<? extends AgentBuilder> transformers() {
        // Each type/transform pair adds advice to one RunNotifier method. ignore(none()) stops
        // RunNotifier being excluded by the default ignore rules. Redefinition and
        // retransformation let a class that is already loaded be changed, as with agentmain.
        return Collections.singleton(new AgentBuilder.Default()
                .ignore(ElementMatchers.none())
                .with(AgentBuilder.InitializationStrategy.NoOp.INSTANCE)
                .with(AgentBuilder.RedefinitionStrategy.REDEFINITION)
                .with(AgentBuilder.RedefinitionStrategy.RETRANSFORMATION)
                .type(ElementMatchers.is(instrumentedClass()))
                .transform(new ScopeAgentAdvicedTransformer(
                        JUnit4StartedTestAdvice.class, "fireTestStarted"
                ))
                .type(ElementMatchers.is(instrumentedClass()))
                .transform(new ScopeAgentAdvicedTransformer(
                        JUnit4FailureTestAdvice.class, "fireTestFailure"
                ))
                .type(ElementMatchers.is(instrumentedClass()))
                .transform(new ScopeAgentAdvicedTransformer(
					JUnit4FinishedTestAdvice.class, "fireTestFinished"
				))
                .type(ElementMatchers.is(instrumentedClass()))
                .transform(new ScopeAgentAdvicedTransformer(
                        JUnit4IgnoredTestAdvice.class, "fireTestIgnored"
                ))
        );
    }

    /**
	 *							Each time a test execution is started, start a new span and activate it
	 */
    public static class JUnit4StartedTestAdvice {
        /**
         * Runs after fireTestStarted returns. The returned Scope is dropped, so the span stays
         * active until the finished advice finishes it through activeSpan().
         */
        @Advice.OnMethodExit
        public static void exit(@Advice.This RunNotifier thiz, @Advice.Argument(0)Description description) {
            Tracer tracer = GlobalTracer.get();
            Span span = tracer.buildSpan(description.getMethodName())
                    .withTag("span.kind", "test")
                    .withTag("test.name", description.getMethodName())
                    .withTag("test.suite", description.getClassName())
                    .withTag("test.framework", JarUtils.resolveJarName(thiz.getClass()))
                    .start();

			tracer.activateSpan(span);
        }
    }

    /**
	 * 				Set the error and status tags of the active span and finish it
	 */
    public static class JUnit4FinishedTestAdvice {
        @Advice.OnMethodExit
        public static void exit(@Advice.Argument(0)Description description) {
            Tracer tracer = GlobalTracer.get();
            // This is expected to be the span the start advice activated; if no span is active,
            // setTag below throws NullPointerException.
            Span activeSpan = tracer.activeSpan();
            String failedOrErrorStatus = TEST_STATUS_MAP.get(description.getMethodName());

            // Error is true exactly when a status was recorded. A recorded "FAIL" gives error=true
            // and status FAIL; no entry gives error=false and status PASS.
            activeSpan.setTag("error", StringUtils.isNotEmpty(failedOrErrorStatus))
                        .setTag("test.status", StringUtils.isEmpty(failedOrErrorStatus) ? "PASS" : failedOrErrorStatus)
                        .finish();
            // Removed after finishing, so a later test with the same method name does not inherit
            // this status.
            TEST_STATUS_MAP.remove(description.getMethodName());
        }
    }

    /**
	 * 			Record FAIL or ERROR based on the failure exception and log it on the active span
	 */
    public static class JUnit4FailureTestAdvice {
        @Advice.OnMethodExit
        public static void exit(@Advice.Argument(0)Failure failure) {
            // Only logged. A null exception is not an AssertionError, so it is recorded as ERROR.
            if (failure.getException() == null) {
                LOG.info("Failure Exception is Null");
            }
            // An AssertionError counts as FAIL; any other throwable counts as ERROR. The span
            // stays open until fireTestFinished.
            JUnit4ScopeAgentRule.TEST_STATUS_MAP.put(failure.getDescription().getMethodName(),
                    failure.getException() instanceof AssertionError ? "FAIL" : "ERROR");

            Tracer tracer = GlobalTracer.get();
            Span activeSpan = tracer.activeSpan();
            activeSpan.log(EventFieldsFactory.INSTANCE.createFields(
                failure.getException() instanceof AssertionError ? "test_failure" : "error",
                failure.getException()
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
            Tracer tracer = GlobalTracer.get();
            tracer.buildSpan(description.getMethodName())
					.withTag("span.kind", "test")
					.withTag("test.name", description.getMethodName())
					.withTag("test.suite", description.getClassName())
					.withTag("test.framework", JarUtils.resolveJarName(thiz.getClass()))
					.withTag("test.status", "SKIP")
					.withTag("error", false)
					.start()
					.finish();
        }
    }
}
