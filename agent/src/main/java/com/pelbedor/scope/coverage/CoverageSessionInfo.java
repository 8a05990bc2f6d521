/*
 * Pairs a session id with the probe data collected when the session closed;
 * CoverageSessionAnalyzer reads both fields to build its report.
 */
package com.pelbedor.scope.coverage;

import org.jacoco.core.data.ExecutionDataStore;

public class CoverageSessionInfo {
  private final String sessionId;
  private final ExecutionDataStore executionData;

  public CoverageSessionInfo(String sessionId, ExecutionDataStore executionData) {
    this.sessionId = sessionId;
    this.executionData = executionData;
  }

  public String getSessionId() {
    return sessionId;
  }

  public ExecutionDataStore getExecutionData() {
    return executionData;
  }
}
