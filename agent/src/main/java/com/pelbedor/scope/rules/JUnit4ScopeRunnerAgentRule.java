package com.pelbedor.scope.rules;

import com.pelbedor.scope.agent.ScopeClassLoaderMatcher;
import com.pelbedor.scope.rules.model.JUnit4ScopeDescription;
import com.pelbedor.scope.runner.ScopeGlobalRunner;
import com.pelbedor.scope.statistics.Statistics;

import java.util.HashMap;
import java.util.Map;

import net.bytebuddy.asm.Advice;
import net.bytebuddy.description.method.MethodDescription;
import net.bytebuddy.description.type.TypeDescription;
import net.bytebuddy.matcher.ElementMatcher;
import net.bytebuddy.matcher.ElementMatchers;

import org.junit.runner.Description;
import org.junit.runner.notification.RunNotifier;

/**
 * Every JUnit 4 test runs through ParentRunner.runLeaf; a test the runner finds cached skips it.
 */
public class JUnit4ScopeRunnerAgentRule extends AbstractScopeAgentRule {

    @Override
    protected ElementMatcher<? super TypeDescription> typeMatcher() {
        // runLeaf is final in ParentRunner, so matching this one class covers all runners that
        // extend it.
        return ElementMatchers.named("org.junit.runners.ParentRunner");
    }

    @Override
    protected ElementMatcher<ClassLoader> classLoaderMatcher() {
        return ScopeClassLoaderMatcher.hasClassesNamed("org.junit.runners.ParentRunner");
    }

    @Override
    protected Map<? extends ElementMatcher<? super MethodDescription>, String> transformers() {
        Map<ElementMatcher<? super MethodDescription>, String> transformers = new HashMap<ElementMatcher<? super MethodDescription>, String>();
        transformers.put(ElementMatchers.named("runLeaf"), JUnit4ScopeRunnerAgentRule.class.getName() + "$RunLeafAdvice");
        return transformers;
    }

    public static class RunLeafAdvice {
        /**
         * Returns true, and so skips the test, for a cached test. Suite and name are the ones the
         * JUnit 4 test rule reports, so they match the backend's.
         */
        @Advice.OnMethodEnter(skipOn = Advice.OnNonDefaultValue.class)
        public static boolean enter(@Advice.Argument(1) Description description, @Advice.Argument(2) RunNotifier notifier) {
            JUnit4ScopeDescription test = new JUnit4ScopeDescription(description);
            if (!ScopeGlobalRunner.get().isCached(test.getClassName(), test.getMethodName())) {
                // False is the default value, so runLeaf runs as usual.
                return false;
            }
            // Recorded before the ignore event, once for each cached test that runLeaf skips.
            Statistics.INSTANCE.registerRunnerCachedTest("junit4", test.getClassName(), test.getMethodName());
            // The JUnit 4 test rule reports an ignored test with status SKIP.
            notifier.fireTestIgnored(description);
            // A non-default return skips runLeaf's body, so fireTestStarted and fireTestFinished
            // never fire for this test. Its only report is the ignored one.
            return true;
        }
    }
}
