package com.pelbedor.scope.rules;

import com.pelbedor.scope.coverage.rules.ScopeCoverageAgentRule;

/**
 * Supplies the coverage rules that ScopeAgent.execute() installs, in iteration order.
 */
public interface CoverageAgentRulesResolver {
  /**
   * These are coverage rules, supplied apart from the tracing rules of AgentRulesResolver.
   */
  Iterable<ScopeCoverageAgentRule> resolve();
}
