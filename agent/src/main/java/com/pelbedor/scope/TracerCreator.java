/*
 * Contract that turns a ScopeSettings object into an OpenTracing Tracer.
 */
package com.pelbedor.scope;

import com.pelbedor.scope.settings.ScopeSettings;

import io.opentracing.Tracer;

public interface TracerCreator {
    Tracer create(ScopeSettings settings);
}
