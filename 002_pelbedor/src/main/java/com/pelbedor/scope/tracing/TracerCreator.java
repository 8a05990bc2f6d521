package com.pelbedor.scope.tracing;

import com.pelbedor.scope.tracing.settings.ScopeSettings;

import io.opentracing.Tracer;

public interface TracerCreator {
    /**
     * May return null when no tracer can be created.
     */
    Tracer create(ScopeSettings settings);
}
