/*
 * Resolves agent rules as service providers through java.util.ServiceLoader.
 */
package com.pelbedor.scope.rules;

import java.util.ServiceLoader;

public enum ScopeAgentRulesResolver implements AgentRulesResolver {
	INSTANCE;

	@Override
	public Iterable<ScopeAgentRule> resolve() {
		// Each call makes a new lazy loader; providers are instantiated only while the result is
		// iterated.
		return ServiceLoader.<ScopeAgentRule>load(ScopeAgentRule.class);
	}
}
