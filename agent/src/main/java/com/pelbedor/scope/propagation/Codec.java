/*
 * Combines injection and extraction of a span context for one carrier type.
 */
package com.pelbedor.scope.propagation;

public interface Codec<T> extends Injector<T>, Extractor<T> {
}
