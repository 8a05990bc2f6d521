package com.pelbedor.scope.rules;

import static net.bytebuddy.matcher.ElementMatchers.any;

import com.pelbedor.scope.ScopeAgentBuilderCreator;
import com.pelbedor.scope.agent.ScopeAppliedRulesManager;

import java.lang.instrument.Instrumentation;
import java.util.Map;

import net.bytebuddy.agent.builder.AgentBuilder;
import net.bytebuddy.description.method.MethodDescription;
import net.bytebuddy.description.type.TypeDescription;
import net.bytebuddy.matcher.ElementMatcher;

/**
 * A rule names the types it instruments and, per method matcher, the binary name of the advice
 * class inlined there. Advice is resolved by name from the agent's class loader, so a rule can be
 * instantiated without the instrumented library on the class path.
 */
public abstract class AbstractScopeAgentRule implements ScopeAgentRule {

  protected abstract ElementMatcher<? super TypeDescription> typeMatcher();

  /**
   * The default accepts every class loader. Subclasses narrow it to loaders that can see the
   * instrumented library.
   */
  protected ElementMatcher<ClassLoader> classLoaderMatcher() {
    return any();
  }

  protected abstract Map<? extends ElementMatcher<? super MethodDescription>, String> transformers();

  /**
   * Adds this rule's transformation to the given builder. A rule is applied once per JVM: a second
   * call returns the builder unchanged.
   */
  public AgentBuilder instrument(AgentBuilder agentBuilder) {
    // Registration is keyed by the concrete class name, so a second instance of the same rule
    // class counts as already applied.
    if (!ScopeAppliedRulesManager.INSTANCE.register(getClass().getName())) {
      return agentBuilder;
    }
    final Map<? extends ElementMatcher<? super MethodDescription>, String> transformers =
        transformers();
    // The rule is registered before this check. A rule with no transformers still counts as
    // applied and adds no type matcher.
    if (transformers.isEmpty()) {
      return agentBuilder;
    }
    AgentBuilder.Transformer.ForAdvice forAdvice =
        new AgentBuilder.Transformer.ForAdvice()
            .include(AbstractScopeAgentRule.class.getClassLoader());
    for (Map.Entry<? extends ElementMatcher<? super MethodDescription>, String> entry :
        transformers.entrySet()) {
      // Each entry adds its own advice, and several matchers may name the same advice class.
      forAdvice = forAdvice.advice(entry.getKey(), entry.getValue());
    }
    return agentBuilder.type(typeMatcher(), classLoaderMatcher()).transform(forAdvice);
  }

  @Override
  public void installOn(Instrumentation instrumentation) {
    instrument(ScopeAgentBuilderCreator.INSTANCE.getInstance()).installOn(instrumentation);
  }
}
