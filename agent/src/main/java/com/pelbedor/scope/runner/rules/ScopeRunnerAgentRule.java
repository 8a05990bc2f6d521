package com.pelbedor.scope.runner.rules;

import com.pelbedor.scope.rules.ScopeAgentRule;

/**
 * A rule that ScopeAgent installs only when the runner is enabled and registered.
 */
public interface ScopeRunnerAgentRule extends ScopeAgentRule {}
