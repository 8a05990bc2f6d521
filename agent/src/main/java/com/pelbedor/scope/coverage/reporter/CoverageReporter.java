package com.pelbedor.scope.coverage.reporter;

import com.pelbedor.scope.coverage.CoverageSession;

public interface CoverageReporter {
  /**
   * Begins a new session bound to the calling thread.
   */
  CoverageSession startSession();

  /** The session started on this thread and not yet closed, or null. */
  CoverageSession activeSession();
}
