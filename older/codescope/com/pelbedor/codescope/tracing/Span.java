/*
 * Records one timed operation: its context, tags, references, log entries and duration. It hands
 * itself to the owning tracer for reporting when it is first finished. Mutable state is read and
 * written under the span's own monitor, and the tag and log getters return snapshots. Duration
 * comes from nanotick readings when the builder captured a nanotick start, and otherwise from the
 * difference of microsecond timestamps.
 */
package com.pelbedor.codescope.tracing;

import com.pelbedor.codescope.tracing.events.log.LogEvent;

import io.opentracing.tag.Tag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Span implements io.opentracing.Span {

    private final ScopeTracer tracer;

    private final SpanContext context;

    private final long startTimeMicroseconds;
    private final long startTimeNanoTicks;

    /**
     * SpanBuilder.start sets this only when it took the start time itself from a clock that is not
     * micro-accurate. In that case finish() measures with nanoticks.
     */
    private final boolean computeDurationViaNanoTicks;

    private long durationMicroseconds;
    private long durationNanoTicks;

    private final Map<String, Object> tags;
    private final List<SpanReference> references;
    /**
     * Created on the first non-null log call, and null while nothing has been logged.
     */
    private List<SpanEventData> logs;

    private String operationName;

    private boolean finished = false;

    protected Span(ScopeTracer tracer, String operationName, SpanContext context, long startTimeMicroseconds,
            long startTimeNanoTicks, boolean computeDurationViaNanoTicks, Map<String, Object> tags,
            List<SpanReference> references) {
        this.tracer = tracer;
        this.operationName = operationName;
        this.context = context;
        this.startTimeMicroseconds = startTimeMicroseconds;
        this.startTimeNanoTicks = startTimeNanoTicks;
        this.computeDurationViaNanoTicks = computeDurationViaNanoTicks;
        this.tags = new HashMap<>();
        // The reference list is copied, so later builder changes do not reach this span. Tags are
        // copied entry by entry below, and the tags argument must not be null.
        this.references = references != null ? new ArrayList<>(references) : null;

        for (Map.Entry<String, Object> tag : tags.entrySet()) {
            this.setTagAsObject(tag.getKey(), tag.getValue());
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

    @Override
    public <T> io.opentracing.Span setTag(Tag<T> tag, T value) {
        return setTagAsObject(tag.getKey(), value);
    }

    @Override
    public io.opentracing.Span log(Map<String, ?> fields) {
        // The timestamp is the tracer clock's current time in microseconds.
        return log(tracer.clock().currentTimeMicros(), fields);
    }

    @Override
    public io.opentracing.Span log(long timestampMicroseconds, Map<String, ?> fields) {
        synchronized (this) {
            // A null field map is ignored and the span is returned unchanged.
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
        return log(tracer.clock().currentTimeMicros(), event);
    }

    @Override
    public io.opentracing.Span log(long timestampMicroseconds, String event) {
        // Wraps the message in a LogEvent and lets the tracer's factory turn it into the field map
        // stored for the entry.
        return log(timestampMicroseconds,
                tracer.eventFieldsFactory().createFields(LogEvent.newBuilder().withMessage(event).build()));
    }

    @Override
    public io.opentracing.Span setBaggageItem(String key, String value) {
        synchronized (this) {
            // Writes into the map that the context holds by reference, so anyone holding that same
            // map sees the change.
            this.context.getBaggage().put(key, value);
        }
        return this;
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
        }
        return this;
    }

    @Override
    public void finish() {
        if (computeDurationViaNanoTicks) {
            long finishNano = tracer.clock().currentNanoTicks();
            // Example: a start at 5_000_000 ticks and a finish at 7_345_999 ticks give 2_345_999
            // ns, and integer division yields 2345 µs.
            long durationNano = finishNano - startTimeNanoTicks;
            long durationMicro = durationNano / 1000L;
            finishWithDuration(durationMicro, durationNano);
        } else {
            finish(tracer.clock().currentTimeMicros());
        }
    }

    @Override
    public void finish(long finishMicros) {
        // Example: a start at 1_000 µs and a finish at 1_250 µs give 250 µs. The 250_000 ns value
        // is derived from that, not measured.
        long durationMicro = finishMicros - startTimeMicroseconds;
        long durationNano = durationMicro * 1000L;
        finishWithDuration(durationMicro, durationNano);
    }

    private void finishWithDuration(long durationMicro, long durationNano) {
        synchronized (this) {
            // Only the first finish records a duration and reports. Later calls return here and
            // change nothing.
            if (this.finished) {
                return;
            }
            this.finished = true;
            this.durationMicroseconds = durationMicro;
            this.durationNanoTicks = durationNano;
        }
        // Reporting runs after the monitor is released, so other threads are not blocked on this
        // span while the reporter works.
        tracer.reportSpan(this);

    }

    public long getStartMicros() {
        synchronized (this) {
            return this.startTimeMicroseconds;
        }
    }

    public long getStartNanos() {
        synchronized (this) {
            return this.startTimeNanoTicks;
        }
    }

    public ScopeTracer getTracer() {
        return tracer;
    }

    public long getDurationMicros() {
        synchronized (this) {
            return this.durationMicroseconds;
        }
    }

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
            // Returns a read-only snapshot, so tags set later do not show up in it.
            return Collections.unmodifiableMap(new HashMap<>(tags));
        }
    }

    public List<SpanReference> getReferences() {
        synchronized (this) {
            // Never null, because an absent list becomes an empty one. Unlike the tags, this is a
            // read-only view of the span's own list rather than a copy.
            return this.references == null ? Collections.<SpanReference>emptyList()
                    : Collections.unmodifiableList(this.references);
        }
    }

    public List<SpanEventData> getLogs() {
        synchronized (this) {
            // Returns null, not an empty list, when nothing has been logged.
            return logs != null ? Collections.unmodifiableList(new ArrayList<>(logs)) : null;
        }
    }

    private io.opentracing.Span setTagAsObject(String key, Object value) {
        synchronized (this) {
            tags.put(key, value);
        }
        return this;
    }

    @Override
    public String toString() {
        synchronized (this) {
            return this.context.toString() + " - " + operationName;
        }
    }

}
