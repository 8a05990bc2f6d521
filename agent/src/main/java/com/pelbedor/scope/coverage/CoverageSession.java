package com.pelbedor.scope.coverage;

import com.pelbedor.scope.statistics.Statistics;

import org.jacoco.core.data.ExecutionDataStore;
import org.jacoco.core.data.SessionInfoStore;
import org.jacoco.core.runtime.RuntimeData;

/**
 * One coverage session, open from its reporter's startSession() to close(), on one thread.
 */
public class CoverageSession {
  private final String id;
  private final RuntimeData data;
  private final ThreadLocal<CoverageSession> active;

  public CoverageSession(String id, RuntimeData data, ThreadLocal<CoverageSession> active) {
    this.id = id;
    this.data = data;
    this.active = active;
  }

  public String getId() {
    return id;
  }

  /** Ends the session on this thread and returns the probes hit since it started. */
  public CoverageSessionInfo close() {
    // Clears this thread's active session first, so it is gone even if collecting below throws.
    active.remove();
    ExecutionDataStore store = new ExecutionDataStore();
    // With reset false the probes stay set, so the store holds everything the runtime data has
    // recorded, not only this session's hits.
    data.collect(store, new SessionInfoStore(), false);
    Statistics.INSTANCE.registerCoverageEndSession(id);
    return new CoverageSessionInfo(id, store);
  }
}
