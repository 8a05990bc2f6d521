package com.pelbedor.scope.coverage.reporter.impl;

import com.pelbedor.scope.coverage.CoverageSession;
import com.pelbedor.scope.coverage.instrumentation.CoverageRuntime;
import com.pelbedor.scope.coverage.reporter.CoverageReporter;
import com.pelbedor.scope.statistics.Statistics;

import java.util.UUID;

import org.jacoco.core.runtime.RuntimeData;

/**
 * Sessions over the probes of the JaCoCo runtime. The probes are shared by all threads, so starting
 * a session resets them for sessions open on other threads too.
 */
public class CoverageReporterImpl implements CoverageReporter {
  private final RuntimeData data;
  /**
   * Holds one active session per thread; starting again on the same thread replaces it.
   */
  private final ThreadLocal<CoverageSession> active = new ThreadLocal<>();

  /**
   * The builder carries no options; probe data always comes from the JaCoCo runtime singleton.
   */
  private CoverageReporterImpl(Builder builder) {
    this.data = CoverageRuntime.INSTANCE.data();
  }

  @Override
  public CoverageSession startSession() {
    // Reset comes before the session is created, so probes hit before this call are not counted in
    // it.
    data.reset();
    CoverageSession session = new CoverageSession(UUID.randomUUID().toString(), data, active);
    active.set(session);
    Statistics.INSTANCE.registerCoverageStartSession(session.getId(), Thread.currentThread());
    return session;
  }

  @Override
  public CoverageSession activeSession() {
    return active.get();
  }

  public static class Builder {
    private Builder() {}

    public static Builder newDefault() {
      return new Builder();
    }

    public CoverageReporterImpl build() {
      return new CoverageReporterImpl(this);
    }
  }
}
