/*
 * Creates a Tracer via Java's ServiceLoader: each call rescans for ScopeTracerFactory providers,
 * hands the settings to the first one found, and returns null when none is registered, so callers
 * must handle a missing tracer.
 */
package com.pelbedor.scope.tracing;

import com.pelbedor.scope.tracing.settings.ScopeSettings;

import io.opentracing.Tracer;

import java.util.Iterator;
import java.util.ServiceLoader;

public enum ScopeTracerCreator implements TracerCreator {
    INSTANCE;

    public Tracer create(ScopeSettings settings) {
        ServiceLoader<ScopeTracerFactory> tracerFactories = ServiceLoader.load(ScopeTracerFactory.class);
        Iterator<ScopeTracerFactory> tracerFactoryIterator = tracerFactories.iterator();
        if (tracerFactoryIterator.hasNext()) {
            ScopeTracerFactory scopeTracerFactory = tracerFactoryIterator.next();
            return scopeTracerFactory.create(settings);
        } else {
            return null;
        }

    }
}
