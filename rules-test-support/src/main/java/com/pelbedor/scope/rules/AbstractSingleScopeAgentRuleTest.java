/*
 * Lets a test harness check one agent rule: getTransformer gets the rule from the subclass's
 * newInstance, applies it to the shared agent builder, and installs the result on the Byte Buddy
 * agent.
 */
package com.pelbedor.scope.rules;

import com.pelbedor.scope.ScopeAgentBuilderCreator;

import java.lang.instrument.ClassFileTransformer;
import java.util.Collections;
import java.util.List;

public abstract class AbstractSingleScopeAgentRuleTest<T extends AbstractScopeAgentRule> extends AbstractScopeAgentRuleTest {

    protected abstract T newInstance();

    @Override
    protected List<ClassFileTransformer> getTransformers() {
        return Collections.emptyList();
    }

    @Override
    protected ClassFileTransformer getTransformer() {
        final T sut = newInstance();
        return sut.instrument(ScopeAgentBuilderCreator.INSTANCE.getInstance()).installOnByteBuddyAgent();
    }
}
