/*
 * Contract for building an OpenTracing Tracer from a ScopeSettings object.
 */
package com.pelbedor.scope;

import com.pelbedor.scope.settings.ScopeSettings;

import io.opentracing.Tracer;

public interface ScopeTracerFactory {
    Tracer create(ScopeSettings settings);
}
