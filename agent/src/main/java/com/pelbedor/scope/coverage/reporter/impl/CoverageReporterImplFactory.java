/*
 * Each call builds a new default CoverageReporterImpl over the shared JaCoCo runtime data.
 */
package com.pelbedor.scope.coverage.reporter.impl;

import com.pelbedor.scope.coverage.reporter.CoverageReporter;
import com.pelbedor.scope.settings.ScopeSettings;

public enum CoverageReporterImplFactory {
  INSTANCE;

  public CoverageReporter create(ScopeSettings settings) {
    return CoverageReporterImpl.Builder.newDefault().build();
  }
}
