/*
 * Writes a span context into a carrier of type T.
 */
package com.pelbedor.scope.propagation;

import com.pelbedor.scope.SpanContext;

public interface Injector<T> {
    void inject(SpanContext spanContext, T carrier);
}
