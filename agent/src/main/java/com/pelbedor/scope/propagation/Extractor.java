/*
 * Reads a span context back out of a carrier of type T.
 */
package com.pelbedor.scope.propagation;

import com.pelbedor.scope.SpanContext;

public interface Extractor<T> {
    SpanContext extract(T carrier);
}
