/*
 * Checks that resolving and creating with null arguments both give the shared
 * ScopeSocketAddress.EMPTY instance itself.
 */
package com.pelbedor.scope.rules.socketaddress;

import org.junit.Test;

import static org.assertj.core.api.Assertions.assertThat;

public class ScopeSocketAddressFactoryResolverTest {

  @Test
  public void anAddressNotConnectedYetGivesTheEmptyAddress() {
    assertThat(ScopeSocketAddressFactoryResolver.INSTANCE.resolve(null).create(null)).isSameAs(ScopeSocketAddress.EMPTY);
  }
}
