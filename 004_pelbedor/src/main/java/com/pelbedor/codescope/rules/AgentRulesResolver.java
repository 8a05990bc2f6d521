package com.pelbedor.codescope.rules;

/**
 * Supplies the rules that ScopeAgent.execute() installs, in iteration order.
 */
public interface AgentRulesResolver {
	Iterable<ScopeAgentRule> resolve();
}
