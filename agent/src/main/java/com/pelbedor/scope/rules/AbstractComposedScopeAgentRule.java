package com.pelbedor.scope.rules;

import com.pelbedor.scope.ScopeAgentBuilderCreator;

import java.lang.instrument.Instrumentation;

import net.bytebuddy.agent.builder.AgentBuilder;

/**
 * Several rules installed together: each one extends the builder of the one before, and the
 * result is installed once.
 */
public abstract class AbstractComposedScopeAgentRule implements ScopeAgentRule {

  protected abstract Iterable<? extends AbstractScopeAgentRule> rules();

  @Override
  public void installOn(Instrumentation instrumentation) {
    AgentBuilder agentBuilder = ScopeAgentBuilderCreator.INSTANCE.getInstance();
    // Each rule gets the builder the previous rule returned. A rule already registered returns its
    // input, so it adds nothing.
    for (AbstractScopeAgentRule rule : rules()) {
      agentBuilder = rule.instrument(agentBuilder);
    }
    agentBuilder.installOn(instrumentation);
  }
}
