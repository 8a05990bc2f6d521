/*
 * Holds the state of one span and reports it to its tracer when it finishes. SpanBuilder fixes the
 * context, the start times and whether duration comes from clock nano ticks or from wall-clock
 * microseconds. This class records tags, logs, baggage and the name, and measures duration on
 * finish. Most methods lock on the span itself so several threads can add data, and getters hand
 * out copies or read-only views.
 */
package com.pelbedor.scope.tracing;

import com.pelbedor.scope.tracing.events.log.LogEvent;

import io.opentracing.tag.Tag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * A <code>Span</code> represents a single operation within a trace.
 * <p>
 * Spans can be derived, and new spans can be created, from a {@link ScopeTracer}.
 * The {@link ScopeTracer} handles getting timestamps and reporting completed spans to
 * some collection mechanism.
 */
public class Span implements io.opentracing.Span {
    private final ScopeTracer tracer;
    private final SpanContext context;

    private final long startTimeMicroseconds;
    private final long startTimeNanoTicks;
    /**
     * True only when SpanBuilder read nano ticks at start; finish() then measures from
     * startTimeNanoTicks instead of wall-clock microseconds.
     */
    private final boolean computeDurationViaNanoTicks;

    private long durationMicroseconds;
    private long durationNanoTicks;

    private final Map<String, Object> tags;
    private final List<SpanReference> references;
    /**
     * Stays null until the first log call, so spans that never log allocate no list.
     */
    private List<SpanEventData> logs;

    private String operationName;
    /**
     * Guards finishWithDuration so the duration is recorded and the span reported only once.
     */
    private boolean finished = false;

    protected Span(ScopeTracer tracer, String operationName, SpanContext context,
                   long startTimeMicroseconds, long startTimeNanoTicks, boolean computeDurationViaNanoTicks,
                   Map<String, Object> tags, List<SpanReference> references) {
        this.tracer = tracer;
        this.operationName = operationName;
        this.context = context;
        this.startTimeMicroseconds = startTimeMicroseconds;
        this.startTimeNanoTicks = startTimeNanoTicks;
        this.computeDurationViaNanoTicks = computeDurationViaNanoTicks;
        // Tags are copied into a map this span owns, so the caller's map must be non-null; null
        // references stay null and are read back as an empty list.
        this.tags = new HashMap<>();
        this.references = references != null ? new ArrayList<>(references) : null;
        for (Map.Entry<String, Object> tag : tags.entrySet()) {
            setTagAsObject(tag.getKey(), tag.getValue());
        }
    }

    @Override
    public io.opentracing.SpanContext context() {
        return this.context;
    }

    @Override
    public io.opentracing.Span setTag(String key, String value) {
        return setTagAsObject(key, value);
    }

    @Override
    public io.opentracing.Span setTag(String key, boolean value) {
        return setTagAsObject(key, value);
    }

    @Override
    public io.opentracing.Span setTag(String key, Number value) {
        return setTagAsObject(key, value);
    }

    public io.opentracing.Span setTag(String key, Object value) {
        return setTagAsObject(key, value);
    }

    @Override
    public <T> io.opentracing.Span setTag(Tag<T> tag, T value) {
        return setTagAsObject(tag.getKey(), value);
    }

    @Override
    public io.opentracing.Span log(Map<String, ?> fields) {
        // The timestamp comes from the tracer's clock in microseconds.
        return log(this.tracer.clock().currentTimeMicros(), fields);
    }

    @Override
    public io.opentracing.Span log(long timestampMicroseconds, Map<String, ?> fields) {
        synchronized (this) {
            // A null map is ignored and the span returned unchanged, so no empty entry is
            // recorded.
            if (fields == null) {
                return this;
            }
            if (this.logs == null) {
                this.logs = new ArrayList<>();
            }
            this.logs.add(new SpanEventData(timestampMicroseconds, (Map) fields));
            return this;
        }
    }

    @Override
    public io.opentracing.Span log(String event) {
        return log(this.tracer.clock().currentTimeMicros(), event);
    }

    @Override
    public io.opentracing.Span log(long timestampMicroseconds, String event) {
        // Wraps the text as a log event message, lets the tracer's event-fields factory turn it
        // into a field map, and stores it through the map overload.
        return log(timestampMicroseconds, this.tracer.eventFieldsFactory().createFields(
                LogEvent.newBuilder().withMessage(event).build()));
    }

    @Override
    public io.opentracing.Span setBaggageItem(String key, String value) {
        synchronized (this) {
            // Writes into the context's own baggage map, so the item is visible through that
            // SpanContext, including to injectors and to spans later built on it.
            this.context.getBaggage().put(key, value);
            return this;
        }
    }

    @Override
    public String getBaggageItem(String key) {
        synchronized (this) {
            return this.context.getBaggage().get(key);
        }
    }

    @Override
    public io.opentracing.Span setOperationName(String operationName) {
        synchronized (this) {
            this.operationName = operationName;
            return this;
        }
    }

    @Override
    public void finish() {
        // Example: start tick 5,000,000 and current tick 7,345,678 give 2,345,678 ns and, by
        // integer division, 2,345 µs; otherwise the current wall-clock micros go through
        // finish(long).
        if (computeDurationViaNanoTicks) {
            long durationNanos = this.tracer.clock().currentNanoTicks() - this.startTimeNanoTicks;
            long durationMicros = durationNanos / 1000;
            finishWithDuration(durationMicros, durationNanos);
        } else {
            finish(this.tracer.clock().currentTimeMicros());
        }
    }

    @Override
    public void finish(long finishMicros) {
        // Example: start 1,000,000 µs and finish 1,002,500 µs give 2,500 µs and 2,500,000 ns. An
        // explicit finish time always takes this microsecond path, and an earlier finish than
        // start yields a negative duration.
        long durationMicros = finishMicros - this.startTimeMicroseconds;
        long durationNanoTicks = durationMicros * 1000;

        finishWithDuration(durationMicros, durationNanoTicks);
    }

    /**
     * Check and set run under the lock so concurrent finishes record one duration; reporting
     * happens after the lock is released, and repeat calls return without reporting.
     */
    private void finishWithDuration(long durationMicros, long durationNanoTicks) {
        synchronized (this) {
            if (this.finished) {
                return;
            }
            this.finished = true;
            this.durationMicroseconds = durationMicros;
            this.durationNanoTicks = durationNanoTicks;
        }
        this.tracer.reportSpan(this);
    }

    /**
     * @return startTime, in microseconds
     */
    public long getStartMicros() {
        synchronized (this) {
            return this.startTimeMicroseconds;
        }
    }

    /**
     * @return startTime, in nanoseconds
     */
    public long getStartNanos() {
        // Either a nano-tick reading or the start microseconds times 1000, depending on how
        // SpanBuilder started the span, so it is not always an epoch time.
        synchronized (this) {
            return this.startTimeNanoTicks;
        }
    }

    /**
     * Return the ScopeTracer implementation that the Span exports itself to.
     *
     * @return Return the ScopeTracer implementation that the Span exports itself to.
     */
    public ScopeTracer getTracer() {
        return this.tracer;
    }

    /**
     * @return duration in microseconds
     */
    public long getDurationMicros() {
        synchronized (this) {
            return this.durationMicroseconds;
        }
    }

    /**
     * @return duration in nanoseconds
     */
    public long getDurationNanos() {
        synchronized (this) {
            return this.durationNanoTicks;
        }
    }

    public String getOperationName() {
        synchronized (this) {
            return this.operationName;
        }
    }

    public Map<String, Object> getTags() {
        synchronized (this) {
            // Copies under the lock so callers get a snapshot that later setTag calls do not
            // change.
            return Collections.unmodifiableMap(new HashMap<>(this.tags));
        }
    }

    public List<SpanReference> getReferences() {
        synchronized (this) {
            // References were copied at construction and are never changed here, so this view
            // stays fixed.
            if (this.references == null) {
                return Collections.emptyList();
            }
            return Collections.unmodifiableList(this.references);
        }
    }

    /**
     * Returns an unmodifiable copy of this Span's events, or null if nothing
     * has been logged.
     */
    public List<SpanEventData> getLogs() {
        synchronized (this) {
            // Unlike getReferences, returns null rather than an empty list when nothing was
            // logged.
            return this.logs != null ? Collections.unmodifiableList(new ArrayList<>(this.logs)) : null;
        }
    }

    // Returns {@link Span} to simplify method chaining.
    private io.opentracing.Span setTagAsObject(String key, Object value) {
        // A repeated key replaces the earlier value; HashMap accepts null keys and values.
        synchronized (this) {
            this.tags.put(key, value);
        }
        return this;
    }

    @Override
    public String toString() {
        synchronized (this) {
            return this.context.toString() + " - " + this.operationName;
        }
    }

}
