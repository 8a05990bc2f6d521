package com.pelbedor.scope.tracing.reporter.internal.remote.model;

import com.pelbedor.scope.tracing.Span;
import com.pelbedor.scope.tracing.SpanContext;
import com.pelbedor.scope.tracing.SpanEventData;
import com.pelbedor.scope.tracing.utils.RandomUtils;
import com.pelbedor.scope.tracing.utils.metadata.MetadataValues;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.threeten.bp.Instant;

/**
 * Single shared factory. As an enum constant it is created once per class loader.
 */
public enum ScopeObjectFactory implements com.pelbedor.scope.tracing.reporter.internal.remote.ScopeObjectFactory {
    INSTANCE;

    /**
     * Built once when the enum constant initializes and reused by every ScopeData. It is wrapped
     * unmodifiable because all batches share it.
     */
    private final Map<String, Object> scopeMetadata = createScopeMetadata();

    @Override
    public ScopeData createScopeData(List<ScopeSpan> scopeSpans, List<ScopeEvent> scopeEvents) {
        return new ScopeData(scopeMetadata, scopeSpans, scopeEvents);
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
            ScopeEvent scopeEvent = new ScopeEvent(
                    this.createScopeEventContext((SpanContext) span.context()),
                    Instant.ofEpochMilli((spanEventData.getTimestamp() / 1000)),
                    spanEventData.getFields()
            );

            scopeEvents.add(scopeEvent);
        }

        return scopeEvents;
    }

    protected Map<String, Object> createScopeMetadata() {

        final Map<String, Object> metadata = new HashMap<>();

        // agent
        metadata.put("agent.id", MetadataValues.AGENT_ID);
        metadata.put("agent.version", MetadataValues.AGENT_VERSION);
        metadata.put("agent.type", MetadataValues.AGENT_TYPE);

        // java
        metadata.put("java.class_path", MetadataValues.JAVA_CLASS_PATH);
        metadata.put("java.home", MetadataValues.JAVA_HOME);
        metadata.put("java.vendor", MetadataValues.JAVA_VENDOR);
        metadata.put("java.version", MetadataValues.JAVA_VERSION);
        metadata.put("java.vm_args", MetadataValues.JAVA_VM_ARGUMENTS);
        metadata.put("java.main_class", MetadataValues.JAVA_MAIN_CLASS);

        metadata.put("platform.name", MetadataValues.PLATFORM_NAME);
        metadata.put("platform.version", MetadataValues.PLATFORM_VERSION);

        metadata.put("architecture", MetadataValues.ARCHITECTURE);
        metadata.put("incontainer", MetadataValues.RUNNING_IN_CONTAINER);

        metadata.put("hostname", MetadataValues.HOSTNAME);

        metadata.put("service", MetadataValues.SERVICE);
        metadata.put("repository", MetadataValues.REPOSITORY);
        metadata.put("commit", MetadataValues.COMMIT);
        metadata.put("source.root", MetadataValues.SOURCE_ROOT);

        metadata.put("ci.in_ci", MetadataValues.CI_IN_CI);
        metadata.put("ci.provider", MetadataValues.CI_PROVIDER);
        metadata.put("ci.build_id", MetadataValues.CI_BUILD_ID);
        metadata.put("ci.build_number", MetadataValues.CI_BUILD_NUMBER);
        metadata.put("ci.build_url", MetadataValues.CI_BUILD_URL);

        return Collections.unmodifiableMap(metadata);
    }

    private ScopeEventContext createScopeEventContext(final SpanContext spanContext) {
        return new ScopeEventContext(
                spanContext.toTraceId(),
                spanContext.toSpanId(),
                RandomUtils.uuidV4()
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
