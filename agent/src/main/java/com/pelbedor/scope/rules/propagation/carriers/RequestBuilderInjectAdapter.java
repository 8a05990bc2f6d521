package com.pelbedor.scope.rules.propagation.carriers;

import io.opentracing.propagation.TextMap;

import java.util.Iterator;
import java.util.Map;

import okhttp3.Request;

/**
 * Inject-only carrier that writes propagation entries as headers of an OkHttp request builder.
 */
public class RequestBuilderInjectAdapter implements TextMap {
    /**
     * The builder is changed in place. The headers reach a request only if the caller builds it
     * after inject.
     */
    private final Request.Builder builder;

    public RequestBuilderInjectAdapter(Request.Builder builder) {
        this.builder = builder;
    }

    /**
     * Any read of this carrier fails, so it cannot serve extraction.
     */
    @Override
    public Iterator<Map.Entry<String, String>> iterator() {
        throw new UnsupportedOperationException("Should be used only with tracer#inject()");
    }

    @Override
    public void put(String key, String value) {
        // header() replaces any value already set under the key.
        builder.header(key, value);
    }
}
