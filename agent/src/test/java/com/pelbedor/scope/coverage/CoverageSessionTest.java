package com.pelbedor.scope.coverage;

import static org.assertj.core.api.Assertions.assertThat;

import com.pelbedor.scope.coverage.extractor.model.ScopeCoverageData;
import com.pelbedor.scope.coverage.instrumentation.CoverageRuntime;
import com.pelbedor.scope.coverage.reporter.CoverageReporter;
import com.pelbedor.scope.coverage.reporter.impl.CoverageReporterImpl;

import java.util.function.IntUnaryOperator;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

/**
 * The path of a request's or a test's coverage: a class instrumented as it is defined, a session
 * around the code that runs, then the lines of the tag.
 */
public class CoverageSessionTest {

  /**
   * Public with a public constructor, so newInstance works on the copy defined in another class
   * loader.
   */
  public static class Fixture implements IntUnaryOperator {
    @Override
    public int applyAsInt(int x) {
      // The if and "return 1" sit on consecutive lines, which the last assertion counts on.
      if (x > 0) {
        return 1;
      }
      return -1;
    }
  }

  /**
   * Exposes the protected defineClass. Each new loader can define Fixture again beside the copy
   * already loaded.
   */
  private static class DefiningClassLoader extends ClassLoader {
    Class<?> define(String name, byte[] bytes) {
      return defineClass(name, bytes, 0, bytes.length);
    }
  }

  @Test
  public void aSessionReportsTheLinesRunBetweenItsStartAndItsClose() throws Exception {
    final String internalName = Fixture.class.getName().replace('.', '/');
    final byte[] original =
        IOUtils.toByteArray(Fixture.class.getResourceAsStream("/" + internalName + ".class"));
    final IntUnaryOperator fixture =
        (IntUnaryOperator)
            new DefiningClassLoader()
                .define(Fixture.class.getName(), CoverageRuntime.INSTANCE.instrument(internalName, original))
                .newInstance();
    // Runs before the session starts, so its lines are not the session's.
    fixture.applyAsInt(-1);

    final CoverageReporter reporter = CoverageReporterImpl.Builder.newDefault().build();
    final CoverageSession session = reporter.startSession();
    fixture.applyAsInt(1);
    // The started session stays the reporter's active one until close clears it.
    assertThat(reporter.activeSession()).isSameAs(session);
    final ScopeCoverageData data =
        ScopeCoverageExtractor.INSTANCE.analyze(CoverageSessionAnalyzer.INSTANCE.analyze(session.close()));

    assertThat(reporter.activeSession()).isNull();
    // Only the instrumented Fixture copy reports coverage.
    assertThat(data.getCoverages()).extracting(ScopeCoverage::getClassName).containsExactly(Fixture.class.getName());
    final ScopeCoverage coverage = data.getCoverages().get(0);
    // "if (x > 0)" took one branch of two; "return 1" ran; "return -1" and the constructor did
    // not run in the session.
    assertThat(coverage.getPartialCoveredLines()).hasSize(1);
    assertThat(coverage.getFullyCoveredLines()).containsExactly(coverage.getPartialCoveredLines().get(0) + 1);
  }
}
