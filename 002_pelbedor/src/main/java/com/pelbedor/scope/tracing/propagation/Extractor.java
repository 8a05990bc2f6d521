package com.pelbedor.scope.tracing.propagation;

import com.pelbedor.scope.tracing.SpanContext;

/**
 * Reads a SpanContext back out of a carrier of type T.
 */
public interface Extractor<T> {
    SpanContext extract(T carrier);
}
