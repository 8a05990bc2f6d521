/*
 * Holds a session id and its per-class line coverage exactly as the analyzer built them; the list
 * is stored as given.
 */
package com.pelbedor.scope.coverage;

import java.util.List;

public class CoverageSessionReport {
  private final String sessionId;
  private final List<ScopeCoverage> coverages;

  public CoverageSessionReport(String sessionId, List<ScopeCoverage> coverages) {
    this.sessionId = sessionId;
    this.coverages = coverages;
  }

  public String getSessionId() {
    return sessionId;
  }

  public List<ScopeCoverage> getCoverages() {
    return coverages;
  }
}
