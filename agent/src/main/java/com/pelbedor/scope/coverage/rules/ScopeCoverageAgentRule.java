package com.pelbedor.scope.coverage.rules;

import com.pelbedor.scope.rules.ScopeAgentRule;

/**
 * A rule that ScopeAgent installs only when coverage is enabled (SCOPE_CODE_PATH_ENABLED).
 */
public interface ScopeCoverageAgentRule extends ScopeAgentRule {}
