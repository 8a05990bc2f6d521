/*
 * Registers a tracer from the first ScopeTracerFactory provider found by ServiceLoader as the
 * OpenTracing global tracer, returning false when no provider is found.
 */
package com.pelbedor.scope.tracing;

import io.opentracing.util.GlobalTracer;

import java.util.Iterator;
import java.util.ServiceLoader;

/**
 * Scope: Used To initialize a Scope tracer as global tracer
 */
public enum ScopeTracerInitializer implements TracerInitializer {

    INSTANCE;

    @Override
    public boolean registerAsGlobalTracer() {
        Iterator<ScopeTracerFactory> tracerFactoryIterator = ServiceLoader.load(ScopeTracerFactory.class).iterator();
        if (tracerFactoryIterator.hasNext()) {
            ScopeTracerFactory scopeTracerFactory = tracerFactoryIterator.next();
            // create() runs even if a global tracer is already set; registerIfAbsent then keeps
            // the existing one and returns false.
            return GlobalTracer.registerIfAbsent(scopeTracerFactory.create());
        }
        return false;
    }
}
