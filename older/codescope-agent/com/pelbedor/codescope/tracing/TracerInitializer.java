/*
 * Single-method contract whose implementers register as the global tracer and return a boolean.
 */
package com.pelbedor.codescope.tracing;

public interface TracerInitializer {

    boolean registerAsGlobalTracer();

}
