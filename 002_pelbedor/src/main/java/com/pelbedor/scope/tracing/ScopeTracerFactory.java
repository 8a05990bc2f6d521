package com.pelbedor.scope.tracing;

import com.pelbedor.scope.tracing.settings.ScopeSettings;

import io.opentracing.Tracer;

/**
 * ScopeTracerCreator finds implementations through ServiceLoader, so each needs a provider entry
 * and a public no-argument constructor.
 */
public interface ScopeTracerFactory {
    Tracer create(ScopeSettings settings);
}
