/*
 * Immutable Jackson-mapped ids that tie an event to its trace and span, with an id of its own for
 * the event.
 */
package com.pelbedor.scope.reporter.internal.remote.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Ids of an event and of its span, serialized as "trace_id", "span_id" and "event_id".
 */
public class ScopeEventContext {
    private final String traceId;
    private final String spanId;
    /**
     * The factory fills this with a fresh random UUID per event, so two log entries of one span
     * still get distinct ids.
     */
    private final String eventId;

    /**
     * The same snake_case names serve deserialization here and serialization in the getters.
     */
    @JsonCreator
    public ScopeEventContext(@JsonProperty("trace_id") String traceId, @JsonProperty("span_id") String spanId,
                             @JsonProperty("event_id") String eventId) {
        this.traceId = traceId;
        this.spanId = spanId;
        this.eventId = eventId;
    }

    @JsonGetter("trace_id")
    public String getTraceId() {
        return traceId;
    }

    @JsonGetter("span_id")
    public String getSpanId() {
        return spanId;
    }

    @JsonGetter("event_id")
    public String getEventId() {
        return eventId;
    }

    @Override
    public String toString() {
        return "ScopeEventContext{traceId=" + traceId + ", spanId=" + spanId + ", eventId=" + eventId + '}';
    }
}
