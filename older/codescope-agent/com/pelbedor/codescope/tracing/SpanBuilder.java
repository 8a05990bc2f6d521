/*
 * Collects an operation name, tags, references and an optional start time, then start builds a
 * Span with a new or a child SpanContext. With no references, and unless ignoreActiveSpan was
 * called, the tracer's active span becomes the parent. When the first reference's context has a
 * trace, the new context keeps that trace id and takes its parent id from the preferred reference.
 * Otherwise a new root trace begins.
 */
package com.pelbedor.codescope.tracing;

import com.pelbedor.codescope.tracing.utils.Utils;

import io.opentracing.Scope;
import io.opentracing.Tracer;
import io.opentracing.tag.Tag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpanBuilder implements Tracer.SpanBuilder {
	private final ScopeTracer scopeTracer;
	private final String operationName;
	private final Map<String, Object> tags;

	private long startTimeMicroseconds;
	private long startTimeNanoseconds;
	private boolean ignoreActiveSpan;
	private List<SpanReference> references;

	public SpanBuilder(ScopeTracer scopeTracer, String operationName) {
		this.scopeTracer = scopeTracer;
		this.operationName = operationName;
		// Starts as the shared immutable empty list; addReference replaces it before any element
		// is added.
		this.references = Collections.EMPTY_LIST;
		this.tags = new HashMap<String, Object>();
		this.ignoreActiveSpan = false;
	}

	@Override
	public Tracer.SpanBuilder asChildOf(io.opentracing.SpanContext parent) {
		return addReference("child_of", parent);
	}

	@Override
	public Tracer.SpanBuilder asChildOf(io.opentracing.Span parent) {
		return addReference("child_of", parent != null ? parent.context() : null);
	}

	@Override
	public Tracer.SpanBuilder addReference(String referenceType, io.opentracing.SpanContext referencedContext) {
		synchronized (this) {
			// Only this package's SpanContext type, with the child_of or follows_from types, is
			// kept; anything else, null included, is dropped without error.
			if (referenceType == null || (referencedContext instanceof SpanContext == false)) {
				return this;
			}
			if (!("child_of".equals(referenceType) || "follows_from".equals(referenceType))) {
				return this;
			}
			if (this.references.isEmpty()) {
				this.references = Collections.singletonList(
						new SpanReference((SpanContext) referencedContext, referenceType));
			} else {
				// The singleton list becomes a mutable ArrayList on the second reference; later
				// additions go straight into that list.
				if (this.references.size() == 1) {
					this.references = new ArrayList<SpanReference>(this.references);
				}
				this.references.add(new SpanReference((SpanContext) referencedContext, referenceType));
			}
		}
		return this;
	}

	@Override
	public Tracer.SpanBuilder ignoreActiveSpan() {
		synchronized (this) {
			this.ignoreActiveSpan = true;
		}
		return this;
	}

	@Override
	public Tracer.SpanBuilder withTag(String key, String value) {
		synchronized (this) {
			this.tags.put(key, value);
		}
		return this;
	}

	@Override
	public Tracer.SpanBuilder withTag(String key, boolean value) {
		synchronized (this) {
			this.tags.put(key, value);
		}
		return this;
	}

	@Override
	public Tracer.SpanBuilder withTag(String key, Number value) {
		synchronized (this) {
			this.tags.put(key, value);
		}
		return this;
	}

	@Override
	public <T> Tracer.SpanBuilder withTag(Tag<T> tag, T value) {
		synchronized (this) {
			this.tags.put(tag.getKey(), value);
		}
		return this;
	}

	@Override
	public Tracer.SpanBuilder withStartTimestamp(long microseconds) {
		this.startTimeMicroseconds = microseconds;
		// An explicit start also sets the nano start, so 1,000 microseconds becomes 1,000,000.
		this.startTimeNanoseconds = microseconds * 1000L;
		return this;
	}

	@Override
	public io.opentracing.Span startManual() {
		return start();
	}

	@Override
	public io.opentracing.Span start() {
		synchronized (this) {
			if (!this.ignoreActiveSpan && this.references.isEmpty()) {
				if (this.scopeTracer.activeSpan() != null) {
					asChildOf(this.scopeTracer.activeSpan());
				}
			}

			SpanContext context;
			// Only the first reference decides between a root and a child context, even if a later
			// one has a trace.
			if (this.references.isEmpty() || !this.references.get(0).getSpanContext().hasTrace()) {
				context = createNewContext();
			} else {
				context = createChildContext();
			}
			// A start time of 0 counts as unset below, so withStartTimestamp(0) still takes the
			// clock's current time.
			boolean computeDurationViaNanoTicks = false;
			long startTimeNanoTicks = 0L;

			// Start time is "now" if it was not explicitly set and also compute
			// duration via ticks if clock does not support microsecond resolution.
			if (this.startTimeMicroseconds == 0L) {
				this.startTimeMicroseconds = this.scopeTracer.clock().currentTimeMicros();

				if (!this.scopeTracer.clock().isMicrosAccurate()) {
					startTimeNanoTicks = this.scopeTracer.clock().currentNanoTicks();
					this.startTimeNanoseconds = startTimeNanoTicks;
					computeDurationViaNanoTicks = true;
				}
			} else {
				// An explicit timestamp never uses nano-tick timing, so finish measures in the
				// clock's microseconds.
				startTimeNanoTicks = this.startTimeNanoseconds;
			}

			return new Span(
				this.scopeTracer,
				this.operationName,
				context,
				this.startTimeMicroseconds,
				startTimeNanoTicks,
				computeDurationViaNanoTicks,
				this.tags,
				this.references
			);
		}
	}

	private SpanContext createNewContext() {
		final long spanId = Utils.uniqueId();
		// A root span's trace id equals its span id, and it has no parent id.
		long traceId = spanId;
		return new SpanContext(traceId, spanId, null, getBaggage());
	}

	private SpanContext createChildContext() {
		SpanReference preferredReference = preferredReference();
		final long traceId = preferredReference.getSpanContext().getTraceId();
		final long spanId = Utils.uniqueId();
		final long parentId = preferredReference.getSpanContext().getSpanId();
		return new SpanContext(traceId, spanId, parentId, getBaggage());
	}

	private SpanReference preferredReference() {
		// Picks the first child_of reference when the first reference is follows_from:
		// [follows_from A, child_of B] gives B, and [child_of A, child_of B] gives A.
		SpanReference preferredReference = this.references.get(0);

		for (SpanReference ref: this.references) {
			if ("child_of".equals(ref.getType()) && !"child_of".equals(preferredReference.getType())) {
				return ref;
			}
		}

		return preferredReference;
	}

	private Map<String, String> getBaggage() {
		Map<String, String> result = null;

		// A single reference's baggage map is passed on without a copy here. With several
		// references their maps are merged in order, with later keys winning. With none the result
		// is null.
		if (this.references.size() == 1) {
			return this.references.get(0).getSpanContext().getBaggage();
		}

		for (SpanReference reference : this.references) {
			if (reference.getSpanContext().getBaggage() != null) {
				if (result == null) {
					result = new HashMap<String, String>();
				}
				result.putAll(reference.getSpanContext().getBaggage());
			}
		}

		return result;
	}

	@Override
	public Scope startActive(boolean finishSpanOnClose) {
		synchronized (this) {
			// Activates the new span in the tracer's scope manager; finishSpanOnClose decides
			// whether closing the scope also finishes the span.
			return this.scopeTracer.scopeManager().activate(start(), finishSpanOnClose);
		}
	}
}
