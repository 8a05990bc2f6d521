package com.pelbedor.scope.reporter.internal.remote.model;

import com.pelbedor.scope.Span;
import com.pelbedor.scope.SpanContext;
import com.pelbedor.scope.SpanEventData;
import com.pelbedor.scope.settings.ScopeSettingsResolver;
import com.pelbedor.scope.utils.metadata.MetadataCreator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.threeten.bp.Instant;

/**
 * Single shared factory. As an enum constant it is created once per class loader.
 */
public enum ScopeObjectFactory implements com.pelbedor.scope.reporter.internal.remote.ScopeObjectFactory {
    INSTANCE;

    @Override
    public ScopeData createScopeData(Map<String, Object> control, Map<String, Object> metadata,
                                     List<ScopeSpan> scopeSpans, List<ScopeEvent> scopeEvents) {
        return new ScopeData(control, metadata, scopeSpans, scopeEvents);
    }

    @Override
    public Map<String, Object> createScopeControl(Map<String, Object> controlData) {
        return controlData;
    }

    /**
     * A null span yields null. The context is cast to SpanContext, so a span whose context is of
     * another type throws ClassCastException.
     */
    @Override
    public ScopeSpan createScopeSpan(Span span) {
        if (span == null) {
            return null;
        }

        // Start is kept in microseconds but Instant is built from milliseconds, so sub-millisecond
        // precision is truncated: 1_500_999 µs becomes 1500 ms. Duration stays in nanoseconds.
        return new ScopeSpan(
                this.createScopeSpanContext((SpanContext) span.context()),
                ((SpanContext) span.context()).toParentSpanId(),
                span.getOperationName(),
                Instant.ofEpochMilli((span.getStartMicros() / 1000)),
                span.getDurationNanos(),
                span.getTags() != null ? span.getTags() : Collections.unmodifiableMap(new HashMap<String, Object>())
        );
    }

    /**
     * Never returns null. A null span or null logs gives an empty list, and each log entry becomes
     * one event in the same order.
     */
    @Override
    public List<ScopeEvent> createScopeEvents(Span span) {
        if (span == null || span.getLogs() == null) {
            return new ArrayList<>();
        }

        List<ScopeEvent> scopeEvents = new ArrayList<>();
        for (SpanEventData spanEventData : span.getLogs()) {
            // Each call creates a new event context with a fresh random UUID, so converting the
            // same log twice gives two distinct event ids.
            scopeEvents.add(new ScopeEvent(
                    this.createScopeEventContext((SpanContext) span.context()),
                    Instant.ofEpochMilli((spanEventData.getTimestamp() / 1000)),
                    spanEventData.getFields()
            ));
        }

        return scopeEvents;
    }

    @Override
    public Map<String, Object> createScopeMetadata() {
        return MetadataCreator.INSTANCE.createMetadata(ScopeSettingsResolver.INSTANCE.get());
    }

    private ScopeEventContext createScopeEventContext(final SpanContext spanContext) {
        return new ScopeEventContext(
                spanContext.toTraceId(),
                spanContext.toSpanId(),
                UUID.randomUUID().toString()
        );
    }

    private ScopeSpanContext createScopeSpanContext(final SpanContext spanContext) {
        return new ScopeSpanContext(
                spanContext.toTraceId(),
                spanContext.toSpanId(),
                spanContext.getBaggage()
        );
    }
}
