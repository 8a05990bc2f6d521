package com.pelbedor.scope.jdk;

/**
 * A value computed on demand.
 */
public interface Supplier<T> {
    /**
     * Same shape as java.util.function.Supplier, but a separate type.
     */
    T get();
}
