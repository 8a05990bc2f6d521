/*
 * Writes a span context into an OpenTracing TextMap as string fields and reads it back. inject
 * puts the trace, span and parent ids under fixed ot-tracer- keys, adds a sampled flag, and puts
 * each baggage item under an ot-baggage- key. extract sorts the carrier entries by that prefix
 * into ids and baggage, then parses the ids as hex. One builder flag, fixed at construction,
 * decides whether baggage keys and all values are URL-encoded on the way out and decoded on the
 * way in, so both ends must use the same setting.
 */
package com.pelbedor.scope.tracing.propagation.internal;

import com.pelbedor.scope.tracing.SpanContext;
import com.pelbedor.scope.tracing.propagation.Codec;
import com.pelbedor.scope.tracing.utils.URLUtils;

import io.opentracing.propagation.TextMap;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TextMapCodec implements Codec<TextMap> {

    private static final String PREFIX_TRACE_STATE = "ot-tracer-";
    protected static final String PREFIX_BAGGAGE =  "ot-baggage-";
    protected static final String FIELD_TRACE_ID =  PREFIX_TRACE_STATE + "traceid";
    protected static final String FIELD_SPAN_ID =  PREFIX_TRACE_STATE + "spanid";
    protected static final String FIELD_PARENT_SPAN_ID =  PREFIX_TRACE_STATE + "parentspanid";
    protected static final String FIELD_SAMPLED =  PREFIX_TRACE_STATE + "sampled";

    /**
     * The same value must be used on the injecting and extracting side, or encoded text reaches
     * the other side undecoded.
     */
    private final boolean useUrlEncoding;

    /**
     * Copies the flag from the builder, so later builder changes do not affect this codec.
     */
    private TextMapCodec(Builder builder) {
        this.useUrlEncoding = builder.useUrlEncoding;
    }

    @Override
    public void inject(SpanContext spanContext, TextMap carrier) {
        carrier.put(FIELD_TRACE_ID, useUrlEncoding ? URLUtils.encodeUTF8(spanContext.toTraceId()) : spanContext.toTraceId());
        carrier.put(FIELD_SPAN_ID, useUrlEncoding ? URLUtils.encodeUTF8(spanContext.toSpanId()) : spanContext.toSpanId());
        carrier.put(FIELD_PARENT_SPAN_ID, useUrlEncoding ? URLUtils.encodeUTF8(spanContext.toParentSpanId()) : spanContext.toParentSpanId());
        // The sampled flag is always written as true, and extract does not read it back into the
        // context.
        carrier.put(FIELD_SAMPLED, "true");
        for (Map.Entry<String, String> baggageItem: spanContext.baggageItems()) {
            final String key = useUrlEncoding ? URLUtils.encodeUTF8(baggageItem.getKey()) : baggageItem.getKey();
            final String value =  useUrlEncoding ? URLUtils.encodeUTF8(baggageItem.getValue()) : baggageItem.getValue();
            // The prefix is added after the key is encoded. Extract strips the prefix and decodes
            // the key and the value.
            carrier.put(PREFIX_BAGGAGE + key, value);
        }
    }

    @Override
    public SpanContext extract(TextMap carrier) {
        final Map<String, String> idsMap = new HashMap<>();
        final Map<String, String> baggage = new HashMap<>();
        for (Iterator<Map.Entry<String, String>> it = carrier.iterator(); it.hasNext(); ) {
            Map.Entry<String, String> carrierEntry = it.next();
            // Baggage-prefixed entries become baggage with the prefix stripped; every other entry,
            // including unrelated headers, lands in idsMap and is ignored unless it is one of the
            // three id fields.
            if (carrierEntry.getKey().startsWith(PREFIX_BAGGAGE)) {
                final String key = carrierEntry.getKey().substring(PREFIX_BAGGAGE.length());
                baggage.put(useUrlEncoding ? URLUtils.decodeUTF8(key) : key,
                        useUrlEncoding ? URLUtils.decodeUTF8(carrierEntry.getValue()) : carrierEntry.getValue());
            } else {
                idsMap.put(carrierEntry.getKey(), useUrlEncoding ? URLUtils.decodeUTF8(carrierEntry.getValue()) : carrierEntry.getValue());
            }
        }
        // A malformed (empty or non-hex) id is read as a missing one.
        for (String field : new String[]{FIELD_TRACE_ID, FIELD_SPAN_ID, FIELD_PARENT_SPAN_ID}) {
            // matches requires the whole string to be hex, so a value such as "0x1f" or " 1f" is
            // dropped.
            if (idsMap.get(field) != null && !idsMap.get(field).matches("[0-9a-fA-F]+")) idsMap.remove(field);
        }
        // IDs are parsed as base 16 and truncated to their low 64 bits, so "ffffffffffffffff"
        // gives -1. A missing trace or span id becomes 0 and a missing parent stays null.
        return new SpanContext(
                idsMap.get(FIELD_TRACE_ID) == null ? 0L : new BigInteger(idsMap.get(FIELD_TRACE_ID), 16).longValue(),
                idsMap.get(FIELD_SPAN_ID) == null ? 0L : new BigInteger(idsMap.get(FIELD_SPAN_ID), 16).longValue(),
                idsMap.get(FIELD_PARENT_SPAN_ID) == null ? null : new BigInteger(idsMap.get(FIELD_PARENT_SPAN_ID), 16).longValue(),
                baggage
        );
    }

    /**
     * The returned builder starts with URL encoding off.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        private boolean useUrlEncoding;

        public Builder withUseUrlEncoding(boolean useUrlEncoding) {
            this.useUrlEncoding = useUrlEncoding;
            return this;
        }

        public TextMapCodec build() {
            return new TextMapCodec(this);
        }
    }
}
