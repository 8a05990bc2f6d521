/*
 * Immutable Jackson-mapped identity of a span, compared by value over its ids and baggage.
 */
package com.pelbedor.scope.reporter.internal.remote.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;
import java.util.Objects;

/**
 * Span ids and baggage, serialized as "trace_id", "span_id" and "baggage".
 */
public class ScopeSpanContext {
    private final String traceId;
    private final String spanId;
    /**
     * Stored as passed, with no copy made here.
     */
    private final Map<String, String> baggage;

    @JsonCreator
    public ScopeSpanContext(@JsonProperty("trace_id") String traceId, @JsonProperty("span_id") String spanId,
                            @JsonProperty("baggage") Map<String, String> baggage) {
        this.traceId = traceId;
        this.spanId = spanId;
        this.baggage = baggage;
    }

    @JsonGetter("trace_id")
    public String getTraceId() {
        return traceId;
    }

    @JsonGetter("span_id")
    public String getSpanId() {
        return spanId;
    }

    @JsonGetter("baggage")
    public Map<String, String> getBaggage() {
        return baggage;
    }

    /**
     * Two contexts are equal when their class, trace id, span id and baggage all match.
     * Objects.equals lets any of these be null, and comparing getClass means a subclass instance
     * never equals a base one.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ScopeSpanContext that = (ScopeSpanContext) o;
        return Objects.equals(traceId, that.traceId) && Objects.equals(spanId, that.spanId)
                && Objects.equals(baggage, that.baggage);
    }

    /**
     * Hashes the same three fields as equals, so equal contexts hash alike.
     */
    @Override
    public int hashCode() {
        return Objects.hash(traceId, spanId, baggage);
    }

    @Override
    public String toString() {
        return "ScopeSpanContext{traceId=" + traceId + ", spanId=" + spanId + ", baggage=" + baggage + '}';
    }
}
