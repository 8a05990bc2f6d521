package com.pelbedor.scope.propagation.carriers;

import io.opentracing.propagation.TextMapAdapter;

import java.util.Map;

/**
 * Reads and writes propagation fields in a plain map.
 */
public class TextMapCarrierAdapter extends TextMapAdapter {

    /**
     * Writes go straight into the given map, so it must be mutable for inject.
     */
    public TextMapCarrierAdapter(Map<String, String> map) {
        super(map);
    }
}
