/*
 * Gives a plain agent rule the runner rule type; it adds no behaviour.
 */
package com.pelbedor.scope.runner.rules;

import com.pelbedor.scope.rules.AbstractScopeAgentRule;

public abstract class AbstractScopeRunnerAgentRule extends AbstractScopeAgentRule
    implements ScopeRunnerAgentRule {}
