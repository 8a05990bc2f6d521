/*
 * Two enter advices on RunNotifier bracket each test. fireTestStarted opens a coverage session in
 * GlobalCoverageReporter. fireTestFinished takes the active session, closes it and turns its data
 * into ScopeCoverageData through the session analyzer and then the extractor. The reporter's
 * session is the only state the two advices share. Failures in either step are logged and never
 * propagate into the test run.
 */
package com.pelbedor.scope.rules;

import com.pelbedor.scope.ScopeGlobalTracer;
import com.pelbedor.scope.agent.ScopeClassLoaderMatcher;
import com.pelbedor.scope.coverage.CoverageSession;
import com.pelbedor.scope.coverage.CoverageSessionAnalyzer;
import com.pelbedor.scope.coverage.GlobalCoverageReporter;
import com.pelbedor.scope.coverage.ScopeCoverageExtractor;
import com.pelbedor.scope.coverage.extractor.model.ScopeCoverageData;
import com.pelbedor.scope.coverage.rules.ScopeCoverageAgentRule;
import com.pelbedor.scope.logger.ScopeLoggerResolver;
import com.pelbedor.scope.utils.SpanUtils;

import io.opentracing.Span;

import java.util.HashMap;
import java.util.Map;

import net.bytebuddy.asm.Advice;
import net.bytebuddy.description.method.MethodDescription;
import net.bytebuddy.description.type.TypeDescription;
import net.bytebuddy.matcher.ElementMatcher;
import net.bytebuddy.matcher.ElementMatchers;

/**
 * A coverage session around each JUnit 4 test; its lines go on the test span as "test.coverage".
 * Both advices run on enter, while the JUnit 4 test rule's span of the test is still active.
 */
public class JUnit4ScopeCoverageAgentRule extends AbstractScopeAgentRule implements ScopeCoverageAgentRule {

    @Override
    protected ElementMatcher<? super TypeDescription> typeMatcher() {
        return ElementMatchers.named("org.junit.runner.notification.RunNotifier");
    }

    @Override
    protected ElementMatcher<ClassLoader> classLoaderMatcher() {
        // Only class loaders that can see RunNotifier are instrumented, so projects without JUnit
        // 4 are left as they are.
        return ScopeClassLoaderMatcher.hasClassesNamed("org.junit.runner.notification.RunNotifier");
    }

    @Override
    protected Map<? extends ElementMatcher<? super MethodDescription>, String> transformers() {
        Map<ElementMatcher<? super MethodDescription>, String> transformers = new HashMap<ElementMatcher<? super MethodDescription>, String>();
        // Matched by name alone, so every method with that name gets the advice, whatever its
        // parameters.
        transformers.put(ElementMatchers.named("fireTestStarted"), JUnit4ScopeCoverageAgentRule.class.getName() + "$StartedTestAdvice");
        transformers.put(ElementMatchers.named("fireTestFinished"), JUnit4ScopeCoverageAgentRule.class.getName() + "$FinishedTestAdvice");
        return transformers;
    }

    public static class StartedTestAdvice {
        @Advice.OnMethodEnter
        public static void enter() {
            // Errors are logged, not thrown, so a coverage failure never stops the test
            // notification.
            try {
                GlobalCoverageReporter.get().startSession();
            } catch (Exception e) {
                ScopeLoggerResolver.INSTANCE.get().error("Error on starting the coverage session of a JUnit 4 test: " + e);
            }
        }
    }

    public static class FinishedTestAdvice {
        @Advice.OnMethodEnter
        public static void enter() {
            try {
                CoverageSession session = GlobalCoverageReporter.get().activeSession();
                // Without an active session the test gets no coverage tag.
                if (session != null) {
                    // The value session.close() returns goes through CoverageSessionAnalyzer, then
                    // ScopeCoverageExtractor, yielding the object stored as the tag.
                    ScopeCoverageData coverageData = ScopeCoverageExtractor.INSTANCE.analyze(
                            CoverageSessionAnalyzer.INSTANCE.analyze(session.close()));
                    Span span = ScopeGlobalTracer.get().activeSpan();
                    // If no span is active, the computed coverage is dropped even though the
                    // session has already been closed.
                    if (span != null) {
                        SpanUtils.INSTANCE.setTagObject(span, "test.coverage", coverageData);
                    }
                }
            } catch (Exception e) {
                ScopeLoggerResolver.INSTANCE.get().error("Error on reporting the coverage of a JUnit 4 test: " + e);
            }
        }
    }
}
