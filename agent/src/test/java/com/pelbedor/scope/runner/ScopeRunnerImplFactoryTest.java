/*
 * Checks that the runner built from the backend's remote settings treats a test as cached only
 * when both its suite and its name match a listed entry. Settings with a null cached list are
 * refused with IllegalArgumentException rather than giving a runner.
 */
package com.pelbedor.scope.runner;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.pelbedor.scope.runner.impl.ScopeRunnerImplFactory;
import com.pelbedor.scope.settings.remote.ScopeBackendTest;
import com.pelbedor.scope.settings.remote.ScopeRemoteSettings;

import java.util.Collections;

import org.junit.Test;

public class ScopeRunnerImplFactoryTest {

  @Test
  public void aTestIsCachedOnlyUnderTheSuiteAndNameTheBackendListed() {
    final ScopeRunner runner =
        ScopeRunnerImplFactory.INSTANCE.create(
            new ScopeRemoteSettings(Collections.singletonList(new ScopeBackendTest("demo.FooTest", "test_a"))));

    assertThat(runner.isCached("demo.FooTest", "test_a")).isTrue();
    // Same test name but a different suite, so it is not cached.
    assertThat(runner.isCached("demo.BarTest", "test_a")).isFalse();
  }

  @Test
  public void aReplyWithoutCachedTestsIsRejectedSoTheAgentLeavesTheRunnerOff() {
    assertThatThrownBy(() -> ScopeRunnerImplFactory.INSTANCE.create(new ScopeRemoteSettings(null)))
        .isInstanceOf(IllegalArgumentException.class);
  }
}
