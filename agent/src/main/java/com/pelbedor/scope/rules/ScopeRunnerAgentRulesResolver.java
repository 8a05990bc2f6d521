/*
 * Gives the runner rules from META-INF/services through ServiceLoader; each resolve() call returns
 * a new loader that creates providers as they are iterated.
 */
package com.pelbedor.scope.rules;

import com.pelbedor.scope.runner.rules.ScopeRunnerAgentRule;

import java.util.ServiceLoader;

public enum ScopeRunnerAgentRulesResolver implements RunnerAgentRulesResolver {
  INSTANCE;

  @Override
  public Iterable<ScopeRunnerAgentRule> resolve() {
    return ServiceLoader.load(ScopeRunnerAgentRule.class);
  }
}
