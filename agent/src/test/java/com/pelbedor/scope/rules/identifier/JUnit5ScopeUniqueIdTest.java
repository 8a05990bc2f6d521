/*
 * Checks that a JUnit Platform unique id is split into engine, class and method segments. The
 * method keeps its full parameter list, including the comma and the space.
 */
package com.pelbedor.scope.rules.identifier;

import org.junit.Test;

import static org.assertj.core.api.Assertions.assertThat;

public class JUnit5ScopeUniqueIdTest {

  @Test
  public void readsEachSegmentAlsoAMethodWithSeveralParameters() {
    final JUnit5ScopeUniqueId uniqueId = new JUnit5ScopeUniqueId(
        "[engine:junit-jupiter]/[class:com.example.CalcTest]/[method:add(int, int)]");

    assertThat(uniqueId.getEngine()).isEqualTo("junit-jupiter");
    assertThat(uniqueId.getClassName()).isEqualTo("com.example.CalcTest");
    assertThat(uniqueId.getMethodName()).isEqualTo("add(int, int)");
  }
}
