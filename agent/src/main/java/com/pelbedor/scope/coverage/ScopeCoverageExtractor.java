package com.pelbedor.scope.coverage;

import com.pelbedor.scope.coverage.extractor.model.ScopeCoverageData;

/**
 * Builds the value of the coverage span tag from a session report.
 */
public enum ScopeCoverageExtractor {
  INSTANCE;

  public ScopeCoverageData analyze(CoverageSessionReport report) {
    // Passes the report's list on as is; the session id is not carried over.
    return new ScopeCoverageData(report.getCoverages());
  }
}
