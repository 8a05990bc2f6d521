package com.pelbedor.scope.runner.impl;

import com.pelbedor.scope.runner.ScopeRunner;
import com.pelbedor.scope.settings.remote.ScopeBackendTest;
import com.pelbedor.scope.settings.remote.ScopeRemoteSettings;

import java.util.List;

/**
 * A single enum constant makes this factory a singleton.
 */
public enum ScopeRunnerImplFactory {
  INSTANCE;

  /**
   * Throws IllegalArgumentException when the backend's reply had no cached list; ScopeAgent then
   * leaves the runner off.
   */
  public ScopeRunner create(ScopeRemoteSettings remoteSettings) {
    List<ScopeBackendTest> cachedTests = remoteSettings.getCachedTests();
    // Only null is rejected; an empty list still builds a runner.
    if (cachedTests == null) {
      throw new IllegalArgumentException("Scope Runner: remote settings carry no cached tests");
    }
    return new ScopeRunnerImpl(cachedTests);
  }
}
