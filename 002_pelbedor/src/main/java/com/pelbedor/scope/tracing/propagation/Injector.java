package com.pelbedor.scope.tracing.propagation;

import com.pelbedor.scope.tracing.SpanContext;

/**
 * Writes a span context's identifiers and baggage into a carrier of type T.
 */
public interface Injector<T> {
    void inject(SpanContext spanContext, T carrier);
}
