/*
 * Test base for a single agent rule: newInstance supplies the rule, which instruments a builder
 * from ScopeAgentBuilderCreator and installs on the Byte Buddy agent, returning the transformer
 * the parent removes after each run.
 */
package com.pelbedor.scope.rules;

import com.pelbedor.scope.ScopeAgentBuilderCreator;
import com.pelbedor.scope.runner.rules.AbstractScopeRunnerAgentRule;

import java.lang.instrument.ClassFileTransformer;

public abstract class AbstractSingleScopeRunnerAgentRuleTest<T extends AbstractScopeRunnerAgentRule> extends AbstractScopeRunnerAgentRuleTest {

    protected abstract T newInstance();

    @Override
    protected ClassFileTransformer getTransformer() {
        T sut = newInstance();
        return sut.instrument(ScopeAgentBuilderCreator.INSTANCE.getInstance()).installOnByteBuddyAgent();
    }
}
