/*
 * Reads SCOPE_RUNNER_ENABLED by unboxing it; a missing or non-Boolean value throws.
 */
package com.pelbedor.scope.runner;

import com.pelbedor.scope.settings.ScopeSettings;

public enum ScopeRunnerFilter {
  INSTANCE;

  public boolean mustApplyRunner(ScopeSettings settings) {
    return (boolean) settings.getSetting("SCOPE_RUNNER_ENABLED");
  }
}
