/*
 * Identifies one span by trace id, span id and optional parent id, plus a baggage map that stays
 * mutable. The ids are final and their 16-digit hex forms are computed once in the constructor.
 * Equality and hashing cover the ids and the baggage.
 */
package com.pelbedor.scope.tracing;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class SpanContext implements io.opentracing.SpanContext {
    /**
     * Both ids are zero, so hasTrace() is false for it.
     */
    public static final SpanContext EMPTY = new SpanContext(0, 0, null, new HashMap<String, String>());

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
        // A given baggage map is kept, not copied, so later changes to it show here; null becomes
        // a new empty map, so getBaggage never returns null.
        this.baggage = baggage != null ? baggage : new HashMap<String, String>();
        this.traceIdStr = convertHex(this.traceId);
        this.spanIdStr = convertHex(this.spanId);
        this.parentSpanIdStr = convertHex(this.parentSpanId);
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

    public boolean hasTrace() {
        // SpanBuilder uses this to choose between a child and a new root context.
        return traceId != 0 && spanId != 0;
    }

    private String convertHex(Long id) {
        if (id == null)
            return null;

        // Left-pads to 16 digits: 255 gives ff, which becomes 00000000000000ff; negative ids
        // already give 16 digits. A null id, as for a root span's parent, gives null.
        String hexId = Long.toHexString(id);
        return "0000000000000000".substring(hexId.length()) + hexId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SpanContext that = (SpanContext) o;

        // Baggage takes part, so adding a baggage item changes equals and hashCode.
        return new EqualsBuilder()
                .append(traceId, that.traceId)
                .append(spanId, that.spanId)
                .append(parentSpanId, that.parentSpanId)
                .append(baggage, that.baggage)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37)
                .append(traceId)
                .append(spanId)
                .append(parentSpanId)
                .append(baggage)
                .toHashCode();
    }

    @Override
    public String toString() {
        // The parent id here is unpadded hex, e.g. ff rather than 00000000000000ff, and a missing
        // parent prints as null.
        return this.toTraceId() + ":" + this.toSpanId() + ":" + (this.getParentSpanId() != null ? Long.toHexString(this.getParentSpanId()) : "null");
    }
}
