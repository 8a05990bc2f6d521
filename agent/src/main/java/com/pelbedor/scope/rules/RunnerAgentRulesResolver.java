package com.pelbedor.scope.rules;

import com.pelbedor.scope.runner.rules.ScopeRunnerAgentRule;

/**
 * Supplies the runner rules that ScopeAgent.execute() installs, in iteration order.
 */
public interface RunnerAgentRulesResolver {
  /**
   * Implementations may return a new, lazily loading iterable on each call.
   */
  Iterable<ScopeRunnerAgentRule> resolve();
}
