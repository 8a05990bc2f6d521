/*
 * Hands a tracer to the OpenTracing library's GlobalTracer, which keeps the first one registered.
 */
package com.pelbedor.scope;

import io.opentracing.Tracer;
import io.opentracing.util.GlobalTracer;

public enum ScopeTracerRegisterAsGlobalTracer implements TracerRegister {
    INSTANCE;

    @Override
    public boolean registerAsGlobalTracer(Tracer tracer) {
        // Null is refused here with false, so it never reaches the library's own check.
        if (tracer == null) return false;
        return GlobalTracer.registerIfAbsent(tracer);
    }
}
