/*
 * Gathers an operation name, tags, references and an optional start time, and start() turns them
 * into a Span. With no explicit reference, the tracer's active span becomes the parent unless
 * ignoreActiveSpan() was called. A child context keeps the preferred parent's trace id and records
 * its span id as parent; otherwise a root context is made. The start time is the given timestamp
 * or the tracer's clock, with nano ticks used when the clock lacks microsecond accuracy.
 */
package com.pelbedor.scope.tracing;

import com.pelbedor.scope.tracing.utils.RandomUtils;

import io.opentracing.References;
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

    /**
     * Zero means no timestamp was given; start() then fills these from the clock.
     */
    private long startTimeMicroseconds;
    private long startTimeNanoseconds;

    private boolean ignoreActiveSpan;

    // May contain 0, 1, or more elements. Never null.
    private List<SpanReference> references;

    public SpanBuilder(ScopeTracer scopeTracer, String operationName) {
        this.scopeTracer = scopeTracer;
        this.operationName = operationName;
        this.references = Collections.emptyList();
        this.tags = new HashMap<>();
        this.ignoreActiveSpan = false;
    }

    @Override
    public Tracer.SpanBuilder asChildOf(io.opentracing.SpanContext parent) {
        return addReference(References.CHILD_OF, parent);
    }

    @Override
    public Tracer.SpanBuilder asChildOf(io.opentracing.Span parent) {
        // A null parent becomes a null context, which addReference ignores.
        return addReference(References.CHILD_OF, parent != null ? parent.context() : null);
    }

    @Override
    public Tracer.SpanBuilder addReference(String referenceType, io.opentracing.SpanContext referencedContext) {
        synchronized (this) {
            // Null types and contexts that are not this package's SpanContext, null included, are
            // dropped silently, as are types other than CHILD_OF and FOLLOWS_FROM.
            if (referenceType == null || !(referencedContext instanceof SpanContext)) {
                return this;
            }
            if (References.CHILD_OF.equals(referenceType) || References.FOLLOWS_FROM.equals(referenceType)) {
                // The list goes from the immutable empty list to an immutable singleton, and is
                // copied into an ArrayList only when a second reference arrives, since adding to
                // either immutable form would throw UnsupportedOperationException.
                if (this.references.isEmpty()) {
                    this.references = Collections.singletonList(
                            new SpanReference((SpanContext) referencedContext, referenceType));
                } else {
                    if (this.references.size() == 1) {
                        this.references = new ArrayList<>(this.references);
                    }
                    this.references.add(new SpanReference((SpanContext) referencedContext, referenceType));
                }
            }

            return this;
        }
    }

    /**
     * Spans by default get their parent context info from the
     * activated span in ScopeManager. It's possible to ignore the
     * activated span by calling this function.
     *
     * @return self
     */
    @Override
    public Tracer.SpanBuilder ignoreActiveSpan() {
        synchronized (this) {
            this.ignoreActiveSpan = true;
            return this;
        }
    }

    @Override
    public Tracer.SpanBuilder withTag(String key, String value) {
        synchronized (this) {
            this.tags.put(key, value);
            return this;
        }
    }

    @Override
    public Tracer.SpanBuilder withTag(String key, boolean value) {
        synchronized (this) {
            this.tags.put(key, value);
            return this;
        }
    }

    @Override
    public Tracer.SpanBuilder withTag(String key, Number value) {
        synchronized (this) {
            this.tags.put(key, value);
            return this;
        }
    }

    @Override
    public <T> Tracer.SpanBuilder withTag(Tag<T> tag, T value) {
        synchronized (this) {
            this.tags.put(tag.getKey(), value);
            return this;
        }
    }

    @Override
    public Tracer.SpanBuilder withStartTimestamp(long microseconds) {
        // Example: 1,700,000 µs gives 1,700,000,000 ns. A nonzero value keeps start() from reading
        // the clock, so the span measures duration in microseconds; 0 counts as no timestamp.
        this.startTimeMicroseconds = microseconds;
        this.startTimeNanoseconds = microseconds * 1000;
        return this;
    }

    @Override
    public io.opentracing.Span startManual() {
        return start();
    }

    @Override
    public io.opentracing.Span start() {
        synchronized (this) {
            // Reference defaulting logic
            if (!this.ignoreActiveSpan && this.references.isEmpty() && this.scopeTracer.activeSpan() != null) {
                asChildOf(this.scopeTracer.activeSpan());
            }

            // Context logic
            SpanContext context;
            // Only the first reference is tested; if its ids are zero a root context is made,
            // though its baggage is still merged from the references.
            if (!this.references.isEmpty() && this.references.get(0).getSpanContext().hasTrace()) {
                context = createChildContext();
            } else {
                context = createNewContext();
            }

            // Start time logic
            boolean computeDurationViaNanoTicks = false;

            // Clock values are stored in the builder's fields, so a second start() on this builder
            // reuses the first start time.
            if (this.startTimeMicroseconds == 0) {
                this.startTimeMicroseconds = this.scopeTracer.clock().currentTimeMicros();
                if (!this.scopeTracer.clock().isMicrosAccurate()) {
                    // The startTimestamp was not specified and the clock does not
                    // have microsecond accuracy. Get the start as nanoseconds.
                    this.startTimeNanoseconds = this.scopeTracer.clock().currentNanoTicks();
                    computeDurationViaNanoTicks = true;
                }
            }

            // Build the new span.
            return new Span(this.scopeTracer, this.operationName, context, this.startTimeMicroseconds,
                    this.startTimeNanoseconds, computeDurationViaNanoTicks, this.tags, this.references);
        }
    }

    private SpanContext createNewContext() {
        // One random id serves as both trace and span id, with no parent id; with no references
        // getBaggage returns null, which SpanContext turns into an empty map.
        long id = RandomUtils.uniqueId();
        return new SpanContext(id, id, null, getBaggage());
    }

    private SpanContext createChildContext() {
        SpanReference parentRef = preferredReference();
        // the new child has the same trace-id as the parent
        long traceId = parentRef.getSpanContext().getTraceId();
        long spanId = RandomUtils.uniqueId();
        long parentId = parentRef.getSpanContext().getSpanId();
        return new SpanContext(traceId, spanId, parentId, getBaggage());
    }

    /**
     * @return either the first child_of reference, or if not found the
     * first reference of any type
     */
    private SpanReference preferredReference() {
        // Keeps the first reference unless it is not CHILD_OF, in which case the first CHILD_OF
        // wins; for FOLLOWS_FROM a, CHILD_OF b, CHILD_OF c the result is b.
        SpanReference preferredReference = this.references.get(0);
        for (SpanReference ref : this.references) {
            if (References.CHILD_OF.equals(ref.getType())) {
                if (!References.CHILD_OF.equals(preferredReference.getType())) {
                    preferredReference = ref;
                }
            }
        }
        return preferredReference;
    }

    /**
     * @return merged baggage of all references
     */
    private Map<String, String> getBaggage() {
        Map<String, String> baggage = null;
        // With one reference the parent's own map is returned, not a copy, so the child shares it.
        // With several, entries merge into a new map and later references overwrite earlier keys;
        // the result stays null if none contributes.
        if (this.references.size() == 1) {
            // fast-path for one parent
            return this.references.get(0).getSpanContext().getBaggage();
        }
        // multiple parents
        for (SpanReference ref : this.references) {
            if (ref.getSpanContext().getBaggage() == null) {
                continue;
            }
            if (baggage == null) {
                baggage = new HashMap<>();
            }
            baggage.putAll(ref.getSpanContext().getBaggage());
        }

        return baggage;
    }

    @Override
    public Scope startActive(boolean finishSpanOnClose) {
        synchronized (this) {
            // The flag is passed to the scope manager, which decides whether closing the scope
            // finishes the span; start() re-enters the lock already held here.
            return this.scopeTracer.scopeManager().activate(start(), finishSpanOnClose);
        }
    }
}
