/*
 * Immutable record of one log entry of a span, written and read by Jackson under the same keys.
 */
package com.pelbedor.scope.reporter.internal.remote.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

import org.threeten.bp.Instant;

/**
 * One span log entry, serialized as "context", "timestamp" and "fields".
 */
public class ScopeEvent {
    private final ScopeEventContext context;
    /**
     * The factory derives this instant from the log's timestamp in whole milliseconds.
     */
    private final Instant timestamp;
    private final Map<String, Object> fields;

    /**
     * Values in fields are typed as Object, so Jackson serializes each one by its runtime type.
     * The map is stored as passed, not copied.
     */
    @JsonCreator
    public ScopeEvent(@JsonProperty("context") ScopeEventContext context, @JsonProperty("timestamp") Instant timestamp,
                      @JsonProperty("fields") Map<String, Object> fields) {
        this.context = context;
        this.timestamp = timestamp;
        this.fields = fields;
    }

    @JsonGetter("context")
    public ScopeEventContext getContext() {
        return context;
    }

    @JsonGetter("timestamp")
    public Instant getTimestamp() {
        return timestamp;
    }

    @JsonGetter("fields")
    public Map<String, Object> getFields() {
        return fields;
    }

    @Override
    public String toString() {
        return "ScopeEvent{context=" + context + ", timestamp=" + timestamp + ", fields=" + fields + '}';
    }
}
