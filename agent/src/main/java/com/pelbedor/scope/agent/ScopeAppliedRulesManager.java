package com.pelbedor.scope.agent;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Remembers which rules were applied, so each rule is applied once per JVM.
 */
public enum ScopeAppliedRulesManager {
  INSTANCE;

  /**
   * A concurrent key set, so threads racing on one rule get exactly one true.
   */
  private final Set<String> appliedRules = ConcurrentHashMap.newKeySet();

  /**
   * Returns true only the first time the rule is registered.
   */
  public boolean register(String rule) {
    return appliedRules.add(rule);
  }

  /**
   * After this, every rule can be registered again.
   */
  public void cleanUp() {
    appliedRules.clear();
  }
}
