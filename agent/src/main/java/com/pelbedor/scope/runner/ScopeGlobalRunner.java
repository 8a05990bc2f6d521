package com.pelbedor.scope.runner;

/**
 * Holds the runner of the JVM. Until one is registered, a no-op stands in that caches nothing.
 */
public class ScopeGlobalRunner {
  private static final ScopeRunner NOOP =
      new ScopeRunner() {
        @Override
        public boolean isCached(String testSuite, String testName) {
          return false;
        }

        @Override
        public String toString() {
          return "NoopScopeRunner";
        }
      };

  /**
   * volatile, so a runner registered on one thread is seen by get on others without locking.
   */
  private static volatile ScopeRunner runner = NOOP;

  private ScopeGlobalRunner() {}

  /** Returns false, and keeps the registered one, if a runner was registered before. */
  public static synchronized boolean registerIfAbsent(ScopeRunner scopeRunner) {
    if (isRegistered()) {
      return false;
    }
    runner = scopeRunner;
    return true;
  }

  public static ScopeRunner get() {
    return runner;
  }

  public static boolean isRegistered() {
    // An identity check: only the private no-op counts as unregistered.
    return runner != NOOP;
  }
}
