/*
 * Answers isCached from a fixed set of tests given once at construction and never changed
 * afterwards.
 */
package com.pelbedor.scope.runner.impl;

import com.pelbedor.scope.runner.ScopeRunner;
import com.pelbedor.scope.settings.remote.ScopeBackendTest;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Answers from the tests the backend listed as cached when the agent started.
 */
public class ScopeRunnerImpl implements ScopeRunner {
  private final Set<ScopeBackendTest> cachedTests;

  public ScopeRunnerImpl(Collection<ScopeBackendTest> cachedTests) {
    // Copied into a HashSet, so later changes to the caller's collection don't show here and
    // duplicate entries collapse.
    this.cachedTests = new HashSet<>(cachedTests);
  }

  @Override
  public boolean isCached(String testSuite, String testName) {
    // Builds a lookup key from both names; whether it matches depends on ScopeBackendTest's equals
    // and hashCode.
    return cachedTests.contains(new ScopeBackendTest(testSuite, testName));
  }

  @Override
  public String toString() {
    return "ScopeRunnerImpl{cachedTests=" + cachedTests.size() + '}';
  }
}
