/*
 * Turns a closed session's execution data into per-class line coverage. JaCoCo's Analyzer reads
 * the original, uninstrumented bytes of each class that has hits and fills a CoverageBuilder. Each
 * resulting class's line range is then walked to sort its lines into fully and partly covered. The
 * source path comes from the source-code resolver, and the report pairs each class's ScopeCoverage
 * with the session id.
 */
package com.pelbedor.scope.coverage;

import com.pelbedor.scope.coverage.instrumentation.CoverageRuntime;
import com.pelbedor.scope.statistics.Statistics;
import com.pelbedor.scope.utils.sourcecode.SourceCodeUtilsResolver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jacoco.core.analysis.Analyzer;
import org.jacoco.core.analysis.CoverageBuilder;
import org.jacoco.core.analysis.IClassCoverage;
import org.jacoco.core.analysis.ICounter;
import org.jacoco.core.analysis.ISourceNode;
import org.jacoco.core.data.ExecutionData;

/**
 * Turns the probes of a closed session into covered lines, per class that ran.
 */
public enum CoverageSessionAnalyzer {
  INSTANCE;

  public CoverageSessionReport analyze(CoverageSessionInfo info) throws IOException {
    CoverageBuilder coverageBuilder = new CoverageBuilder();
    // The analyzer looks up the probe data for each class it is given in this same store.
    Analyzer analyzer = new Analyzer(info.getExecutionData(), coverageBuilder);
    for (ExecutionData executionData : info.getExecutionData().getContents()) {
      // Classes the runtime never instrumented have no kept bytes and give null here, so they are
      // skipped.
      byte[] original = CoverageRuntime.INSTANCE.original(executionData.getName());
      if (executionData.hasHits() && original != null) {
        analyzer.analyzeClass(original, executionData.getName());
      }
    }

    List<ScopeCoverage> coverages = new ArrayList<>();
    for (IClassCoverage classCoverage : coverageBuilder.getClasses()) {
      // JaCoCo names are internal, so "a/b/C" becomes "a.b.C" for the report and the source
      // lookup.
      String className = classCoverage.getName().replace('/', '.');
      // Classes compiled without line numbers carry no lines to report.
      if (classCoverage.getFirstLine() == ISourceNode.UNKNOWN_LINE) {
        Statistics.INSTANCE.registerCoverageNotDetectedExecutableLines(className);
        continue;
      }
      List<Integer> fullyCoveredLines = new ArrayList<>();
      List<Integer> partialCoveredLines = new ArrayList<>();
      for (int line = classCoverage.getFirstLine(); line <= classCoverage.getLastLine(); line++) {
        int status = classCoverage.getLine(line).getStatus();
        if (status == ICounter.FULLY_COVERED) {
          fullyCoveredLines.add(line);
        } else if (status == ICounter.PARTLY_COVERED) {
          partialCoveredLines.add(line);
        }
      }
      // One entry is added for each analysed class that has line numbers, including a class whose
      // lines were all missed.
      coverages.add(
          new ScopeCoverage(
              className,
              SourceCodeUtilsResolver.INSTANCE.get().get(className).getSourceFilePath(),
              fullyCoveredLines,
              partialCoveredLines));
    }
    return new CoverageSessionReport(info.getSessionId(), coverages);
  }
}
