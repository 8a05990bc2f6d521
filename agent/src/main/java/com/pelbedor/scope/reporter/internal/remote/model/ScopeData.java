/*
 * Immutable holder for one ingest batch that Jackson both writes and reads under the same four
 * keys.
 */
package com.pelbedor.scope.reporter.internal.remote.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

/**
 * One batch sent to the ingest endpoint: "control", "metadata" (null once a batch went through),
 * "spans" and "events".
 */
public class ScopeData {
    private final Map<String, Object> control;
    private final Map<String, Object> metadata;
    private final List<ScopeSpan> spans;
    private final List<ScopeEvent> events;

    @JsonCreator
    public ScopeData(@JsonProperty("control") Map<String, Object> control, @JsonProperty("metadata") Map<String, Object> metadata,
                     @JsonProperty("spans") List<ScopeSpan> spans, @JsonProperty("events") List<ScopeEvent> events) {
        this.control = control;
        this.metadata = metadata;
        this.spans = spans;
        this.events = events;
    }

    @JsonGetter("control")
    public Map<String, Object> getControl() {
        return control;
    }

    @JsonGetter("metadata")
    public Map<String, Object> getMetadata() {
        return metadata;
    }

    @JsonGetter("spans")
    public List<ScopeSpan> getSpans() {
        return spans;
    }

    @JsonGetter("events")
    public List<ScopeEvent> getEvents() {
        return events;
    }

    @Override
    public String toString() {
        return "ScopeData{control=" + control + ", metadata=" + metadata + ", spans=" + spans + ", events=" + events + '}';
    }
}
