/*
 * A finishable OpenTracing span that records tags, timestamped log events, references and baggage,
 * and reports itself to its ScopeTracer once finished. SpanBuilder creates it with a start time in
 * microseconds and, when the clock is not microsecond accurate, a nano-tick start used to measure
 * duration. Mutable state is guarded by the span's own monitor. The collection getters hand out
 * copies or unmodifiable views, and null when there are no logs.
 */
package com.pelbedor.codescope.tracing;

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
	private final boolean computeDurationViaNanoTicks;
	private long durationMicroseconds;
	private long durationNanoTicks;
	private final Map<String, Object> tags;
	private final List<SpanReference> references;
	private List<SpanEventData> logs;
	private String operationName;
	private boolean finished = false;

	/**
	 * Tags are copied into a map the span owns, and references into its own list, so later builder
	 * changes do not reach the span; null references stay null.
	 */
	protected Span(ScopeTracer tracer, String operationName, SpanContext context, long startTimeMicroseconds,
					long startTimeNanoTicks, boolean computeDurationViaNanoTicks, Map<String, Object> tags,
					List<SpanReference> references) {
		this.tracer = tracer;
		this.operationName = operationName;
		this.context = context;
		this.startTimeMicroseconds = startTimeMicroseconds;
		this.startTimeNanoTicks = startTimeNanoTicks;
		this.computeDurationViaNanoTicks = computeDurationViaNanoTicks;
		this.tags = new HashMap<String, Object>();
		this.references = references != null ? new ArrayList<SpanReference>(references) : null;
		for (Map.Entry<String, Object> entry : tags.entrySet()) {
			setTagAsObject(entry.getKey(), entry.getValue());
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

	public <T> io.opentracing.Span setTag(Tag<T> tag, T value) {
		return setTagAsObject(tag.getKey(), value);
	}

	/**
	 * The timestamp comes from the tracer's clock, in microseconds.
	 */
	public io.opentracing.Span log(Map<String, ?> fields) {
		return log(tracer.clock().currentTimeMicros(), fields);
	}

	public io.opentracing.Span log(long timestampMicroseconds, Map<String, ?> fields) {
		synchronized (this) {
			// A null field map is ignored; the log list is created only on the first real entry.
			if (fields == null) {
				return this;
			}
			if (this.logs == null) {
				this.logs = new ArrayList<SpanEventData>();
			}
			this.logs.add(new SpanEventData(timestampMicroseconds, (Map<String, Object>) fields));
		}
		return this;
	}

	@Override
	public io.opentracing.Span log(String event) {
		return log(tracer.clock().currentTimeMicros(), event);
	}

	@Override
	public io.opentracing.Span log(long timestampMicroseconds, String event) {
		// The text event is turned into a field map by the tracer's EventFieldsFactory and then
		// stored like any other log.
		return log(timestampMicroseconds, tracer.eventFieldsFactory().createFields(event));
	}

	@Override
	public io.opentracing.Span setBaggageItem(String key, String value) {
		synchronized (this) {
			// Baggage is kept in the span context, so writes here change what context() exposes.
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
	public io.opentracing.Span setOperationName(String name) {
		synchronized (this) {
			operationName = name;
		}
		return this;
	}

	@Override
	public void finish() {
		// Nano-tick timing: for example, 2,500,000 ticks elapsed give 2,500 microseconds,
		// truncated by integer division.
		if (this.computeDurationViaNanoTicks) {
			long durationNanoTicks = this.tracer.clock().currentNanoTicks() - this.startTimeNanoTicks;
			long durationMicroseconds = durationNanoTicks / 1000;
			finishWithDuration(durationMicroseconds, durationNanoTicks);
		} else {
			this.finish(this.tracer.clock().currentTimeMicros());
		}
	}

	@Override
	public void finish(long finishMicros) {
		long durationMicroseconds = finishMicros - this.startTimeMicroseconds;
		// Here nanos are derived from micros, so a 2,500 microsecond span reports 2,500,000 nanos.
		long durationNanoTicks = durationMicroseconds * 1000;
		finishWithDuration(durationMicroseconds, durationNanoTicks);
	}

	private void finishWithDuration(long duration, long durationNanoTicks) {
		synchronized (this) {
			// Only the first finish counts; later calls keep the first duration and do not report
			// again.
			if (this.finished) {
				return;
			}
			this.finished = true;
			this.durationMicroseconds = duration;
			this.durationNanoTicks = durationNanoTicks;
		}
		// Reported outside the lock, after the finished flag and both durations are set.
		this.tracer.reportSpan(this);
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

	/**
	 * A snapshot: later setTag calls do not show in the returned map.
	 */
	public Map<String, Object> getTags() {
		synchronized (this) {
			return Collections.unmodifiableMap(new HashMap<String, Object>(this.tags));
		}
	}

	public List<SpanReference> getReferences() {
		synchronized (this) {
			if (this.references == null) {
				return Collections.emptyList();
			} else {
				// A read-only view of the span's own copy of the references.
				return Collections.unmodifiableList(this.references);
			}
		}
	}

	/**
	 * Returns null, not an empty list, when nothing has been logged.
	 */
	public List<SpanEventData> getLogs() {
		synchronized (this) {
			List<SpanEventData> result = null;
			if (this.logs != null) {
				result = Collections.unmodifiableList(new ArrayList<SpanEventData>(this.logs));
			}
			return result;
		}

	}

	private io.opentracing.Span setTagAsObject(String key, Object value) {
		synchronized (this) {
			this.tags.put(key, value);
		}
		return this;
	}

	@Override
	public String toString() {
		synchronized (this) {
			return context.toString() + " - " + operationName;
		}
	}
}
