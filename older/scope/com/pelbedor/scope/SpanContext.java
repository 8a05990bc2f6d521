/*
 * Holds a span's trace, span and optional parent IDs plus baggage, and computes their lower-case
 * hex strings once in the constructor so the to-accessors just return stored text. The 64bitStr
 * variants keep the hex text from index 16 onward. EMPTY carries invalid IDs, so hasTrace is false
 * for it and SpanBuilder starts a fresh trace when it is the first reference.
 */
package com.pelbedor.scope;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class SpanContext implements io.opentracing.SpanContext {
    public static final SpanContext EMPTY = new SpanContext(TraceId.getInvalid(), TraceId.getInvalid(), null,
            new HashMap<String, String>());

    private final TraceId traceId;
    private final TraceId spanId;
    private final TraceId parentSpanId;
    private final Map<String, String> baggage;

    private final String traceIdStr;
    private final String spanIdStr;
    private final String parentSpanIdStr;

    private final String spanId64bitStr;
    private final String parentSpanId64bitStr;

    public SpanContext(TraceId traceId, TraceId spanId, TraceId parentSpanId, Map<String, String> baggage) {
        this.traceId = traceId;
        this.spanId = spanId;
        this.parentSpanId = parentSpanId;
        // The caller's map is kept, not copied, so changes through getBaggage or
        // Span.setBaggageItem show up here; null becomes a new empty map.
        this.baggage = baggage != null ? baggage : new HashMap<String, String>();

        this.traceIdStr = this.traceId.toLowerCaseBase16();
        this.spanIdStr = this.spanId.toLowerCaseBase16();
        this.parentSpanIdStr = this.parentSpanId != null ? this.parentSpanId.toLowerCaseBase16() : null;

        // Each hex string must be at least 16 characters long, otherwise substring throws
        // StringIndexOutOfBoundsException.
        this.spanId64bitStr = spanIdStr.substring(16);
        this.parentSpanId64bitStr = parentSpanIdStr != null ? parentSpanIdStr.substring(16) : null;
    }

    public String toTraceId() {
        return traceIdStr;
    }

    public String toSpanId() {
        return spanIdStr;
    }

    public String toParentSpanId() {
        return parentSpanIdStr;
    }

    public String toSpanId64bitStr() {
        return spanId64bitStr;
    }

    public String toParentSpanId64bitStr() {
        return parentSpanId64bitStr;
    }

    @Override
    public Iterable<Map.Entry<String, String>> baggageItems() {
        // A read-only view over the live map, so it reflects baggage items added later.
        return Collections.unmodifiableSet(baggage.entrySet());
    }

    public TraceId getTraceId() {
        return traceId;
    }

    public TraceId getSpanId() {
        return spanId;
    }

    public TraceId getParentSpanId() {
        return parentSpanId;
    }

    public Map<String, String> getBaggage() {
        return baggage;
    }

    public boolean hasTrace() {
        // Both the trace ID and the span ID must differ from the invalid ID; either one invalid
        // means there is no usable trace.
        return !TraceId.getInvalid().equals(traceId) && !TraceId.getInvalid().equals(spanId);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        SpanContext that = (SpanContext) o;

        // Equality covers all three IDs and the baggage contents, so adding a baggage item changes
        // both equals and hashCode results.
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
        // Renders as trace hex, span suffix and parent suffix joined by colons, with the literal
        // null when there is no parent ID.
        return toTraceId() + ":" + toSpanId64bitStr() + ":" + (getParentSpanId() != null ? toParentSpanId64bitStr() : "null");
    }
}
