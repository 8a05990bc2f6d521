package com.pelbedor.scope.coverage;

import com.pelbedor.scope.coverage.reporter.CoverageReporter;

/**
 * Holds the coverage reporter of the JVM. Until one is registered, a no-op stands in: it starts no
 * session and has no active one, so callers need no null check on get().
 */
public class GlobalCoverageReporter {
  private static final CoverageReporter NOOP =
      new CoverageReporter() {
        @Override
        public CoverageSession startSession() {
          return null;
        }

        @Override
        public CoverageSession activeSession() {
          return null;
        }
      };

  /**
   * Volatile, so get() on any thread sees a reporter registered on another thread without locking.
   */
  private static volatile CoverageReporter reporter = NOOP;

  private GlobalCoverageReporter() {}

  /** Returns false, and keeps the registered one, if a reporter was registered before. */
  public static synchronized boolean registerIfAbsent(CoverageReporter coverageReporter) {
    if (isRegistered()) {
      return false;
    }
    reporter = coverageReporter;
    return true;
  }

  public static CoverageReporter get() {
    return reporter;
  }

  public static boolean isRegistered() {
    // An identity comparison: only the NOOP instance itself counts as unregistered.
    return reporter != NOOP;
  }
}
