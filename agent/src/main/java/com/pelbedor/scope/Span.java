/*
 * Represents one OpenTracing span: a fixed context, start time and references plus mutable tags,
 * logs, operation name and duration, guarded by synchronizing on the span itself. Setters and log
 * calls return the same span for chaining. Finishing computes a duration either from nano ticks or
 * from microsecond timestamps, records it once, and then notifies the tracer's tracker, the
 * reporter and the global Statistics. The tracer's close marks leftover spans unfinished before
 * finishing them.
 */
package com.pelbedor.scope;

import com.pelbedor.scope.events.log.LogEvent;
import com.pelbedor.scope.statistics.Statistics;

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
   * Set by SpanBuilder when it read the clock itself and the clock is not micro-accurate; finish
   * then measures elapsed nano ticks instead of subtracting microsecond timestamps.
   */
  private final boolean computeDurationViaNanoTicks;
  private long durationMicroseconds;
  private long durationNanoTicks;

  private final Map<String, Object> tags;
  private final List<SpanReference> references;
  /**
   * Created lazily on the first non-null log, so a span that never logs keeps null here and
   * getLogs returns null.
   */
  private List<SpanEventData> logs;
  private String operationName;

  private boolean finished = false;
  private boolean unfinished = false;

  protected Span(ScopeTracer tracer, String operationName, SpanContext context, long startTimeMicroseconds,
                 long startTimeNanoTicks, boolean computeDurationViaNanoTicks,
                 Map<String, Object> tags, List<SpanReference> references) {
    this.tracer = tracer;
    this.operationName = operationName;
    this.context = context;
    this.startTimeMicroseconds = startTimeMicroseconds;
    this.startTimeNanoTicks = startTimeNanoTicks;
    this.computeDurationViaNanoTicks = computeDurationViaNanoTicks;
    // Tags pass through setTagAsObject into a fresh map, so later changes to the builder's map
    // don't reach the span; references are copied the same way, or stay null.
    this.tags = new HashMap<String, Object>();
    this.references = references != null ? new ArrayList<SpanReference>(references) : null;

    for (Map.Entry<String, Object> tag : tags.entrySet()) {
      setTagAsObject(tag.getKey(), tag.getValue());
    }
  }

  @Override
  public io.opentracing.SpanContext context() {
    return context;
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
    return log(tracer.clock().currentTimeMicros(), fields);
  }

  @Override
  public io.opentracing.Span log(long timestampMicroseconds, Map<String, ?> fields) {
    synchronized (this) {
      // A null field map is ignored and adds no log entry.
      if (fields == null) {
        return this;
      }
      if (logs == null) {
        logs = new ArrayList<SpanEventData>();
      }
      logs.add(new SpanEventData(timestampMicroseconds, fields));
      return this;
    }
  }

  @Override
  public io.opentracing.Span log(String event) {
    return log(tracer.clock().currentTimeMicros(), event);
  }

  @Override
  public io.opentracing.Span log(long timestampMicroseconds, String event) {
    // The plain event text is wrapped in a LogEvent, turned into a field map by the tracer's
    // factory, and stored like any other log entry.
    return log(timestampMicroseconds, tracer.eventFieldsFactory()
        .createFields(LogEvent.newBuilder()
            .withMessage(event)
            .build()));
  }

  @Override
  public io.opentracing.Span setBaggageItem(String key, String value) {
    synchronized (this) {
      // Writes into the context's own baggage map; SpanBuilder passes a single parent's map
      // straight through, so this map may be shared with parent or child contexts.
      context.getBaggage().put(key, value);
    }
    return this;
  }

  @Override
  public String getBaggageItem(String key) {
    synchronized (this) {
      return context.getBaggage().get(key);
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
      // Example: start ticks 1,000,000 and current ticks 3,500,999 give 2,500,999 ns, and integer
      // division truncates that to 2,500 microseconds.
      long durationNanos = tracer.clock().currentNanoTicks() - this.startTimeNanoTicks;
      long durationMicros = durationNanos / 1000;
      finishWithDuration(durationMicros, durationNanos);
    } else {
      finish(tracer.clock().currentTimeMicros());
    }
  }

  /**
   * Used for an explicit finish time; nanoseconds are simply microseconds times 1000, so start 100
   * and finish 350 give 250 microseconds and 250,000 ns, and a finish before the start gives a
   * negative duration.
   */
  public void finish(long finishMicros) {
    long durationMicros = finishMicros - this.startTimeMicroseconds;
    long durationNanos = durationMicros * 1000;
    finishWithDuration(durationMicros, durationNanos);
  }

  private void finishWithDuration(long durationMicros, long durationNanos) {
    // Only the first call counts: the flag is checked and set under the lock, so later calls
    // return without changing the duration or notifying again; the notifications below run outside
    // the lock.
    synchronized (this) {
      if (this.finished) {
        return;
      }
      this.finished = true;
      this.durationMicroseconds = durationMicros;
      this.durationNanoTicks = durationNanos;
    }

    tracer.registerFinishedSpan(this);
    tracer.reportSpan(this);
    Statistics.INSTANCE.registerFinishedSpan(this);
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
      return durationMicroseconds;
    }
  }

  public long getDurationNanos() {
    synchronized (this) {
      return durationNanoTicks;
    }
  }

  public String getOperationName() {
    synchronized (this) {
      return operationName;
    }
  }

  public Map<String, Object> getTags() {
    synchronized (this) {
      // Returns a read-only snapshot, so later setTag calls don't show up in it.
      return Collections.unmodifiableMap(new HashMap<String, Object>(this.tags));
    }
  }

  public List<SpanReference> getReferences() {
    synchronized (this) {
      if (references == null) {
        return Collections.emptyList();
      }
      // A read-only view of the span's own list rather than a copy; nothing changes that list
      // after construction.
      return Collections.unmodifiableList(references);
    }
  }

  public List<SpanEventData> getLogs() {
    synchronized (this) {
      // A read-only snapshot of the logs, or null if nothing was ever logged.
      return logs != null ? Collections.unmodifiableList(new ArrayList<SpanEventData>(logs)) : null;
    }
  }
  private io.opentracing.Span setTagAsObject(String key, Object value) {
    synchronized (this) {
      this.tags.put(key, value);
    }
    return this;
  }

  public io.opentracing.Span markUnfinished() {
    // Repeat calls change nothing; the first also sets the tag unfinished to true, which the
    // reporter sees because the tracer's close calls this before finish.
    synchronized (this) {
      if (this.unfinished) {
        return this;
      }

      this.unfinished = true;
      this.tags.put("unfinished", true);
    }
    return this;
  }

  public boolean isUnfinished() {
    synchronized (this) {
      return this.unfinished;
    }
  }

  @Override
  public String toString() {
    synchronized (this) {
      // Renders the context's trace, span and parent IDs followed by the operation name.
      return context.toString() + " - " + operationName;
    }
  }
}
