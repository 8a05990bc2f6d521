package com.pelbedor.scope.rules;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * The fixtures are named as in the cached list of AbstractScopeRunnerAgentRuleTest.
 */
public class JUnit4ComposedScopeRunnerAgentRuleTest
    extends AbstractComposedScopeRunnerAgentRuleTest<JUnit4ComposedScopeRunnerAgentRule> {

  public static class TestSucceed {
    @Test
    public void test_succeed() {}

    @Test
    public void test_not_cached() {}
  }

  public static class TestFailed {
    @Test
    public void test_failed() {
      Assert.fail("a cached test must not run");
    }
  }

  @Override
  protected JUnit4ComposedScopeRunnerAgentRule newInstance() {
    return new JUnit4ComposedScopeRunnerAgentRule();
  }

  @Test
  public void cachedTestsAreReportedIgnoredInsteadOfRun() {
    final Result[] result = new Result[1];
    instrumentedTracing(() -> result[0] = JUnitCore.runClasses(TestSucceed.class, TestFailed.class));

    assertThat(result[0].getIgnoreCount()).isEqualTo(2);
    assertThat(result[0].getRunCount()).isEqualTo(1);
    assertThat(result[0].getFailureCount()).isZero();
  }
}
