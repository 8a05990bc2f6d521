package com.pelbedor.scope.runner;

/**
 * Looked up through ScopeGlobalRunner, whose no-op answers false for every test.
 */
public interface ScopeRunner {
  /** True if the backend already has this test's result, so the test need not run. */
  boolean isCached(String testSuite, String testName);
}
