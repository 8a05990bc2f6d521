package com.pelbedor.codescope.tracing;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * SpanContext hold the tracing context of a {@link Span}: traceId, spanId and parent spanId.
 * Also it has a map to hold user-defined baggage items that need to be propagated.
 */
public class SpanContext implements io.opentracing.SpanContext {

    /**
     * IDs are kept both as numbers and as 16-char hex strings, built once here so the string
     * getters never reformat.
     */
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

        // A null baggage map becomes an empty map, so getBaggage and baggageItems never return
        // null.
        this.baggage = baggage != null ? baggage : new HashMap<String, String>();

        this.traceIdStr = convertHex(this.traceId);
        this.spanIdStr = convertHex(this.spanId);
        // A null parent stays null here rather than becoming a zero-filled string.
        this.parentSpanIdStr = convertHex(this.parentSpanId);
    }

    @Override
    public String toTraceId() {
        return traceIdStr;
    }

    @Override
    public String toSpanId() {
        return spanIdStr;
    }

    public String toParentSpanId() {
        return parentSpanIdStr;
    }

    @Override
    public Iterable<Map.Entry<String, String>> baggageItems() {
        return Collections.unmodifiableSet(baggage.entrySet());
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
     * Whether this context has valid TraceId and SpanId, so it can be used as a previous reference to create a new Span
     *
     * @return {@code true} if this context has TraceId and SpanId, {@code false} otherwise
     */
    public boolean hasTrace() {
        // An ID of zero counts as absent, so a context with either ID zero cannot be used as a
        // parent.
        return traceId != 0 && spanId != 0;
    }

    /**
     * Convert a long to Hexadecimal with fill-zeros to form a 16 chars string
     */
    private String convertHex(Long id) {
        if (id == null) {
            return null;
        }

        // For 255, toHexString gives "ff", and 14 zeros are prepended to reach "00000000000000ff".
        // Negative IDs already give 16 chars, so nothing is prepended.
        final String hexString = Long.toHexString(id);
        return "0000000000000000".substring(hexString.length()) + hexString;
    }

    @Override
    public String toString() {
        // The parent ID here is printed without zero padding, unlike toParentSpanId.
        return toTraceId() + ":" + toSpanId() + ":" + (getParentSpanId() != null ? Long.toHexString(getParentSpanId()) : "null");
    }
}
