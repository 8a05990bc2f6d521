/*
 * Supplies the agent rules, as an iterable, for a caller to install.
 */
package com.pelbedor.scope.rules;

public interface AgentRulesResolver {
	Iterable<ScopeAgentRule> resolve();
}
