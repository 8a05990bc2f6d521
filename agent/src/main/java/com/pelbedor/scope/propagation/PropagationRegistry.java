/*
 * Two independent maps hold the injector and the extractor stored for each propagation format.
 * Lookups are plain map reads with a cast back to the caller's carrier type.
 */
package com.pelbedor.scope.propagation;

import io.opentracing.propagation.Format;

import java.util.HashMap;
import java.util.Map;

/**
 * Injectors and extractors by format; a format with none registered gives null.
 */
public class PropagationRegistry {
    private final Map<Format<?>, Injector<?>> injectors = new HashMap<>();
    private final Map<Format<?>, Extractor<?>> extractors = new HashMap<>();

    /**
     * The unchecked cast holds because registerInjector only stores an Injector<C> under a
     * Format<C>.
     */
    @SuppressWarnings("unchecked")
    public <C> Injector<C> getInjector(Format<C> format) {
        return (Injector<C>) injectors.get(format);
    }

    @SuppressWarnings("unchecked")
    public <C> Extractor<C> getExtractor(Format<C> format) {
        return (Extractor<C>) extractors.get(format);
    }

    /**
     * Registering a format again replaces its previous injector.
     */
    public <C> void registerInjector(Format<C> format, Injector<C> injector) {
        injectors.put(format, injector);
    }

    public <C> void registerExtractor(Format<C> format, Extractor<C> extractor) {
        extractors.put(format, extractor);
    }
}
