package com.pelbedor.scope.tracing;

/**
 * Scope: Used To initialize a tracer as global tracer
 */
public interface TracerInitializer {

    /**
     * Returns true only if this call made its tracer the global tracer.
     */
    boolean registerAsGlobalTracer();
}
