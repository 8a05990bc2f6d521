package com.pelbedor.scope.rules;

import com.pelbedor.scope.runner.rules.AbstractComposedScopeRunnerAgentRule;

import java.util.Collections;

/**
 * The runner rule for JUnit 4: cached tests are reported as ignored instead of run.
 */
public class JUnit4ComposedScopeRunnerAgentRule extends AbstractComposedScopeRunnerAgentRule {
    @Override
    protected Iterable<? extends AbstractScopeAgentRule> rules() {
        // A single rule, the runLeaf advice, which reports cached tests through fireTestIgnored
        // instead of running them.
        return Collections.singletonList(new JUnit4ScopeRunnerAgentRule());
    }
}
