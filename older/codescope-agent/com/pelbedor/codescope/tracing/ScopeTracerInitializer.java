/*
 * Registers the tracer from the first ScopeTracerFactory service provider, if any, as the
 * OpenTracing global tracer.
 */
package com.pelbedor.codescope.tracing;

import io.opentracing.util.GlobalTracer;

import java.util.Iterator;
import java.util.ServiceLoader;

public enum ScopeTracerInitializer implements TracerInitializer {
	INSTANCE;
	public boolean registerAsGlobalTracer() {
		Iterator<ScopeTracerFactory> tracerFactories = ServiceLoader.load(ScopeTracerFactory.class).iterator();
		boolean registered = false;

		if (tracerFactories.hasNext()) {
			ScopeTracerFactory tracerFactory = tracerFactories.next();
			// Yields false when another global tracer is already registered.
			registered = GlobalTracer.registerIfAbsent(tracerFactory.create());
		}

		return registered;
	}
}
