/*
 * Test base for composed agent rules: it chains each sub-rule's instrument call onto one Byte
 * Buddy AgentBuilder and installs the result as a single transformer.
 */
package com.pelbedor.scope.rules;

import com.pelbedor.scope.ScopeAgentBuilderCreator;
import com.pelbedor.scope.runner.rules.AbstractComposedScopeRunnerAgentRule;

import java.lang.instrument.ClassFileTransformer;

import net.bytebuddy.agent.builder.AgentBuilder;

public abstract class AbstractComposedScopeRunnerAgentRuleTest<T extends AbstractComposedScopeRunnerAgentRule> extends AbstractScopeRunnerAgentRuleTest {

    protected abstract T newInstance();

    @Override
    protected ClassFileTransformer getTransformer() {
        T sut = newInstance();
        AgentBuilder agentBuilder = null;
        for (AbstractScopeAgentRule rule : sut.rules()) {
            // The first rule starts from a fresh ScopeAgentBuilderCreator builder; rules() must
            // yield at least one rule, or agentBuilder is still null at install.
            agentBuilder = agentBuilder != null ? rule.instrument(agentBuilder) : rule.instrument(ScopeAgentBuilderCreator.INSTANCE.getInstance());
        }
        return agentBuilder.installOnByteBuddyAgent();
    }
}
