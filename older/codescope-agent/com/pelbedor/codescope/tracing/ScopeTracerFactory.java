/*
 * Creates the Tracer that ScopeTracerInitializer registers as the global tracer.
 */
package com.pelbedor.codescope.tracing;

import io.opentracing.Tracer;

public interface ScopeTracerFactory {
    Tracer create();
}
