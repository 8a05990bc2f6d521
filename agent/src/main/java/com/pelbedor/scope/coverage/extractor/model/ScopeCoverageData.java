/*
 * Holds the per-class coverages in the list passed in, without copying it, so that Jackson writes
 * them under one key.
 */
package com.pelbedor.scope.coverage.extractor.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.pelbedor.scope.coverage.ScopeCoverage;

import java.util.List;

/**
 * The coverage tag value: {"coverages":[{"class":…,"source":…,"fullyCoveredLines":[…],
 * "partialCoveredLines":[…]}]}.
 */
public class ScopeCoverageData {
  private final List<ScopeCoverage> coverages;

  public ScopeCoverageData(List<ScopeCoverage> coverages) {
    this.coverages = coverages;
  }

  /**
   * The annotation fixes the JSON key, whatever the getter is called.
   */
  @JsonGetter("coverages")
  public List<ScopeCoverage> getCoverages() {
    return coverages;
  }
}
