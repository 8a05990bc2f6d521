/*
 * ServiceLoader creates each provider only as the returned iterable is walked, so a failing
 * provider fails during iteration.
 */
package com.pelbedor.scope.initializers;

import java.util.ServiceLoader;

public enum ScopeInitializersResolver implements InitializersResolver {
  INSTANCE;

  @Override
  public Iterable<Initializer> resolve() {
    // Initializers come from META-INF/services registrations.
    return ServiceLoader.load(Initializer.class);
  }
}
