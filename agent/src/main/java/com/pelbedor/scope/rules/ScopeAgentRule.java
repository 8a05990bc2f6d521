package com.pelbedor.scope.rules;

import java.lang.instrument.Instrumentation;

/**
 * An instrumentation rule, registered in META-INF/services and installed by ScopeAgent.
 */
public interface ScopeAgentRule {
  /**
   * Registers the transformations of this rule with the given Instrumentation.
   */
  void installOn(Instrumentation instrumentation);
}
