/*
 * Contract for registering a Tracer as the global one, returning a boolean.
 */
package com.pelbedor.scope;

import io.opentracing.Tracer;

public interface TracerRegister {
    boolean registerAsGlobalTracer(Tracer tracer);
}
