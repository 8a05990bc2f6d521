/*
 * Creates a tracer by handing the settings to the first ScopeTracerFactory that ServiceLoader
 * discovers, in its iteration order; returns null when no factory is registered.
 */
package com.pelbedor.scope;

import com.pelbedor.scope.settings.ScopeSettings;

import io.opentracing.Tracer;

import java.util.Iterator;
import java.util.ServiceLoader;

public enum ScopeTracerCreator implements TracerCreator {
  INSTANCE;

  @Override
  public Tracer create(ScopeSettings settings) {
    Iterator<ScopeTracerFactory> slFactoriesIterator = ServiceLoader.load(ScopeTracerFactory.class).iterator();
    if (slFactoriesIterator.hasNext()) {
      return slFactoriesIterator.next().create(settings);
    }

    return null;
  }
}
