/*
 * Holds a span's trace, span and parent ids together with a mutable baggage map, and computes
 * their hexadecimal strings once at construction.
 */
package com.pelbedor.codescope.tracing;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SpanContext implements io.opentracing.SpanContext {

    private final long traceId;

    private final long spanId;

    private final Long parentSpanId;

    private final Map<String, String> baggage;

    private final String traceIdStr;
    private final String spanIdStr;
    private final String parentSpanIdStr;

    public SpanContext(long traceId, long spanId, Long parentSpanId, Map<String, String> baggage) {
        this.traceId = traceId;
        this.spanId = spanId;
        this.parentSpanId = parentSpanId;
        // A null baggage becomes a fresh empty map, so getBaggage never returns null. A given map
        // is kept by reference, not copied.
        this.baggage = baggage != null ? baggage : new HashMap<>();

        traceIdStr = this.convertHex(this.traceId);
        spanIdStr = this.convertHex(this.spanId);
        // A root span has no parent id, so parentSpanIdStr stays null.
        parentSpanIdStr = this.convertHex(this.parentSpanId);
    }

    @Override
    public String toTraceId() {
        return this.traceIdStr;
    }

    @Override
    public String toSpanId() {
        return this.spanIdStr;
    }

    public String toParentSpanId() {
        return this.parentSpanIdStr;
    }

    public Iterable<Map.Entry<String, String>> baggageItems() {
        return Collections.unmodifiableSet(this.baggage.entrySet());
    }

    public long getTraceId() {
        return traceId;
    }

    public long getSpanId() {
        return spanId;
    }

    public Long getParentSpanId() {
        return parentSpanId;
    }

    public Map<String, String> getBaggage() {
        return baggage;
    }

    /**
     * Zero in either id means there is no usable trace, and SpanBuilder then starts a new root
     * context instead of a child.
     */
    public boolean hasTrace() {
        return this.traceId != 0 && this.spanId != 0;
    }

    private String convertHex(Long id) {
        if (id == null)
            return null;

        String hexId = Long.toHexString(id);
        // Left-pads to 16 digits: id 255 gives "ff", and 14 zeros are prepended. A negative id
        // already yields 16 digits and gets no padding.
        return "0000000000000000".substring(hexId.length()) + hexId;
    }

    @Override
    public String toString() {
        // Unlike the trace and span ids, the parent id here is printed without padding.
        return toTraceId() + ":" + toSpanId() + ":"
                + (getParentSpanId() != null ? Long.toHexString(getParentSpanId()) : "null");
    }
}
