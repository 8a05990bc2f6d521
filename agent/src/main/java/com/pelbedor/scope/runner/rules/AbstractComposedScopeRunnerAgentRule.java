/*
 * Lets a composed agent rule also have the runner rule type; it adds no behaviour.
 */
package com.pelbedor.scope.runner.rules;

import com.pelbedor.scope.rules.AbstractComposedScopeAgentRule;

public abstract class AbstractComposedScopeRunnerAgentRule extends AbstractComposedScopeAgentRule
    implements ScopeRunnerAgentRule {}
