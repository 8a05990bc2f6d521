/*
 * Gives the coverage rules from META-INF/services through ServiceLoader; each resolve() call
 * returns a new loader that creates providers as they are iterated.
 */
package com.pelbedor.scope.rules;

import com.pelbedor.scope.coverage.rules.ScopeCoverageAgentRule;

import java.util.ServiceLoader;

public enum ScopeCoverageAgentRulesResolver implements CoverageAgentRulesResolver {
  INSTANCE;

  @Override
  public Iterable<ScopeCoverageAgentRule> resolve() {
    return ServiceLoader.load(ScopeCoverageAgentRule.class);
  }
}
