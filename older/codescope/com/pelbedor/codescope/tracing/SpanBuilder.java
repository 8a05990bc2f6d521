/*
 * Collects an operation name, tags, references and an optional start time, then turns them into a
 * Span. start picks the parent: explicit references come first, and otherwise the tracer's active
 * span is adopted unless ignoreActiveSpan was called. The first reference then decides between a
 * fresh root context and a child context whose ids and baggage come from the preferred reference.
 * startActive also activates the new span in the tracer's scope manager.
 */
package com.pelbedor.codescope.tracing;

import com.pelbedor.codescope.tracing.utils.Utils;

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

    private long startTimeMicroseconds;

    private long startTimeNanoseconds;

    private boolean ignoreActiveSpan;

    private List<SpanReference> references;

    public SpanBuilder(ScopeTracer scopeTracer, String operationName) {
        this.scopeTracer = scopeTracer;
        this.operationName = operationName;
        // Starts as the shared immutable empty list. addReference replaces it with a singleton,
        // and then with an ArrayList when a second reference arrives.
        references = Collections.emptyList();
        tags = new HashMap<>();
        ignoreActiveSpan = false;
    }

    @Override
    public Tracer.SpanBuilder asChildOf(final io.opentracing.SpanContext spanContext) {
        return addReference(References.CHILD_OF, spanContext);
    }

    @Override
    public Tracer.SpanBuilder asChildOf(final io.opentracing.Span span) {
        return addReference(References.CHILD_OF, span != null ? span.context() : null);
    }

    @Override
    public Tracer.SpanBuilder addReference(final String referenceType, final io.opentracing.SpanContext referencedContext) {
        synchronized (this) {
            // References with a null type, or to contexts of another implementation, are dropped
            // without error. Types other than child-of and follows-from are dropped below.
            if (referenceType == null || !(referencedContext instanceof SpanContext)) {
                return this;
            }

            if (References.CHILD_OF.equals(referenceType) || References.FOLLOWS_FROM.equals(referenceType)) {

                if (references.isEmpty()) {
                    references = Collections
                            .singletonList(new SpanReference((SpanContext) referencedContext, referenceType));
                } else {
                    // A singleton list cannot grow, so the second reference triggers a copy into
                    // an ArrayList. From the third reference on, the list is already mutable.
                    if (references.size() == 1) {
                        references = new ArrayList<>(references);
                    }
                    references.add(new SpanReference((SpanContext) referencedContext, referenceType));
                }
            }
            return this;
        }
    }

    @Override
    public Tracer.SpanBuilder ignoreActiveSpan() {
        synchronized (this) {
            ignoreActiveSpan = true;
        }
        return this;
    }

    @Override
    public Tracer.SpanBuilder withTag(final String key, final String value) {
        synchronized (this) {
            tags.put(key, value);
            return this;
        }
    }

    @Override
    public Tracer.SpanBuilder withTag(final String key, final boolean value) {
        synchronized (this) {
            tags.put(key, value);
            return this;
        }
    }

    @Override
    public Tracer.SpanBuilder withTag(final String key, final Number value) {
        synchronized (this) {
            tags.put(key, value);
            return this;
        }
    }

    @Override
    public <T> Tracer.SpanBuilder withTag(final Tag<T> tag, final T value) {
        synchronized (this) {
            tags.put(tag.getKey(), value);
            return this;
        }
    }

    @Override
    public Tracer.SpanBuilder withStartTimestamp(final long microseconds) {
        this.startTimeMicroseconds = microseconds;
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
            // The active span is adopted only when no reference was given. If its context is not
            // this package's SpanContext, addReference drops it and the span becomes a root.
            if (!ignoreActiveSpan && references.isEmpty() && scopeTracer.activeSpan() != null) {
                asChildOf(scopeTracer.activeSpan());
            }

            final SpanContext context;
            // Only the first reference is checked. If it has a zero trace or span id, a new root
            // context is created even when later references are valid.
            if (references.isEmpty() || !references.get(0).getSpanContext().hasTrace()) {
                context = createNewContext();
            } else {
                context = createChildContext();
            }

            // Set timestamp
            boolean computeDurationViaNanoTicks = false;
            // Zero means no start timestamp was given, so withStartTimestamp(0) is treated the
            // same as none.
            if (startTimeMicroseconds == 0) {
                startTimeMicroseconds = scopeTracer.clock().currentTimeMicros();

                if (!scopeTracer.clock().isMicrosAccurate()) {
                    // Capture a nanotick start time, for use when computing the
                    // duration
                    startTimeNanoseconds = scopeTracer.clock().currentNanoTicks();
                    computeDurationViaNanoTicks = true;
                }
            }

            return new Span(scopeTracer, operationName, context, startTimeMicroseconds, startTimeNanoseconds, computeDurationViaNanoTicks, tags, references);
        }
    }

    private SpanContext createNewContext() {
        long newId = Utils.uniqueId();
        // A root uses one generated id as both trace and span id and has no parent. With no
        // references, getBaggage returns null and SpanContext substitutes an empty map.
        return new SpanContext(newId, newId, null, getBaggage());
    }

    private SpanContext createChildContext() {
        SpanReference ref = preferredReference();

        long traceId = ref.getSpanContext().getTraceId();
        long spanId = Utils.uniqueId();
        long parentId = ref.getSpanContext().getSpanId();

        return new SpanContext(traceId, spanId, parentId, getBaggage());
    }

    /**
     * Prefers a child-of reference when the first one is follows-from. For example, [follows-from
     * A, child-of B] picks B, and otherwise the first reference is kept.
     */
    private SpanReference preferredReference() {
        SpanReference possibleParent = references.get(0);
        for (SpanReference ref : references) {
            if (References.CHILD_OF.equals(ref.getType())) {
                if (!References.CHILD_OF.equals(possibleParent.getType())) {
                    return ref;
                }
            }
        }
        return possibleParent;
    }

    private Map<String, String> getBaggage() {
        Map<String, String> baggage = null;
        if (this.references.size() == 1) {
            // With exactly one reference, the parent's baggage map itself is passed on, so parent
            // and child contexts share it. With several references, their maps are merged into a
            // new map and later references overwrite equal keys.
            return this.references.get(0).getSpanContext().getBaggage();
        }

        for (SpanReference reference : this.references) {
            if (reference.getSpanContext().getBaggage() != null) {
                if (baggage == null) {
                    baggage = new HashMap<>();
                }
                baggage.putAll(reference.getSpanContext().getBaggage());

            }
        }
        return baggage;
    }

    @Override
    public Scope startActive(final boolean finishSpanOnClose) {
        synchronized (this) {
            // The boolean decides whether closing the returned scope also finishes the span.
            return scopeTracer.scopeManager().activate(start(), finishSpanOnClose);
        }
    }

}
