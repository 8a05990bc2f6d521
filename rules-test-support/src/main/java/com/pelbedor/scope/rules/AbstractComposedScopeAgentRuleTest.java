/*
 * Lets a test harness check a rule made of several rules: getTransformer asks newInstance for the
 * composed rule, folds all of its rules into one agent builder and installs that builder on the
 * Byte Buddy agent.
 */
package com.pelbedor.scope.rules;

import com.pelbedor.scope.ScopeAgentBuilderCreator;

import java.lang.instrument.ClassFileTransformer;
import java.util.Collections;
import java.util.List;

import net.bytebuddy.agent.builder.AgentBuilder;

public abstract class AbstractComposedScopeAgentRuleTest<T extends AbstractComposedScopeAgentRule> extends AbstractScopeAgentRuleTest {

    protected abstract T newInstance();

    @Override
    protected List<ClassFileTransformer> getTransformers() {
        return Collections.emptyList();
    }

    @Override
    protected ClassFileTransformer getTransformer() {
        final T sut = newInstance();
        AgentBuilder agentBuilder = null;
        for (AbstractScopeAgentRule rule : sut.rules()) {
            // The first rule starts from the shared builder; each later rule extends the builder
            // returned by the rule before it, so every rule ends up in one transformer.
            agentBuilder = agentBuilder != null ?
                    rule.instrument(agentBuilder) : rule.instrument(ScopeAgentBuilderCreator.INSTANCE.getInstance());
        }
        return agentBuilder.installOnByteBuddyAgent();
    }
}
