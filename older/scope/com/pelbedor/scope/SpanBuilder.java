/*
 * Collects the operation name, tags, references and optional start time for a new span; start then
 * builds the span's context and a Span that is registered with Statistics. With no explicit
 * reference, start links the span to the tracer's active span unless ignoreActiveSpan was called.
 * The first reference decides between a child context, which keeps the parent's trace id, and a
 * fresh root context. Most mutators and start synchronize on the builder.
 */
package com.pelbedor.scope;

import org.apache.commons.lang3.StringUtils;
import com.pelbedor.scope.statistics.Statistics;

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
        // abbreviate caps the name at 255 characters, ending an over-long name with an ellipsis; a
        // null name stays null.
        this.operationName = StringUtils.abbreviate(operationName,255);
        // Starts as the shared empty list and is replaced, not mutated, until a second reference
        // arrives.
        this.references = Collections.emptyList();
        this.tags = new HashMap<>();
        this.ignoreActiveSpan = false;
    }

    @Override
    public Tracer.SpanBuilder asChildOf(io.opentracing.SpanContext parent) {
        return this.addReference("child_of", parent);
    }

    @Override
    public Tracer.SpanBuilder asChildOf(io.opentracing.Span parent) {
        return this.addReference("child_of", parent != null ? parent.context() : null);
    }

    @Override
    public Tracer.SpanBuilder addReference(String referenceType, io.opentracing.SpanContext referenced) {
        synchronized (this) {
            // A null type or a context of another class, including null, is ignored; of the
            // remaining types only child_of and follows_from are kept and any other type is
            // dropped.
            if (referenceType == null || !(referenced instanceof SpanContext)) {
                return this;
            }
            if ("child_of".equals(referenceType) || "follows_from".equals(referenceType)) {
                // The first reference is stored as an immutable singleton list, which is copied
                // into an ArrayList on the second add so later adds can append.
                if (this.references.isEmpty()) {
                    this.references = Collections.singletonList(new SpanReference((SpanContext) referenced, referenceType));
                } else {
                    if (this.references.size() == 1) {
                        this.references = new ArrayList<>(this.references);
                    }
                    this.references.add(new SpanReference((SpanContext) referenced, referenceType));
                }
            }
            return this;
        }
    }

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
        this.startTimeMicroseconds = microseconds;
        // Keeps a nanosecond copy for the span; for example 1500 microseconds becomes 1,500,000
        // nanoseconds.
        this.startTimeNanoseconds = microseconds * 1000L;
        return this;
    }

    @Override
    public io.opentracing.Span start() {
      synchronized (this) {
        // Implicit parenting applies only when no reference was added; asChildOf then stores the
        // active span's context as a child_of reference.
        if (!this.ignoreActiveSpan && this.references.isEmpty() && this.scopeTracer.activeSpan() != null) {
            this.asChildOf(this.scopeTracer.activeSpan());
        }
        // Only the first reference's hasTrace decides; a context without valid ids, such as
        // SpanContext.EMPTY, makes a new root even though a reference exists.
        SpanContext context = !this.references.isEmpty() && this.references.get(0).getSpanContext().hasTrace()?this.createChildContext():this.createNewContext();

        long startTimeNanoTicks = 0;
        boolean computeDurationViaNanoTicks = false;

        // Zero means no explicit timestamp, so the clock supplies microseconds; when the clock is
        // not micro-accurate a nano tick reading is kept and the span is told to compute its
        // duration from ticks.
        if (this.startTimeMicroseconds == 0) {
            this.startTimeMicroseconds = this.scopeTracer.clock().currentTimeMicros();
            if (!this.scopeTracer.clock().isMicrosAccurate()) {
                this.startTimeNanoseconds = this.scopeTracer.clock().currentNanoTicks();
                computeDurationViaNanoTicks = true;
            }
        }

        Span span = new Span(this.scopeTracer, this.operationName, context, this.startTimeMicroseconds, this.startTimeNanoseconds, computeDurationViaNanoTicks, this.tags, this.references);
        Statistics.INSTANCE.registerStartedSpan(span);
        return span;
      }
    }

    /**
     * A root span reuses its random id as the trace id and has no parent.
     */
    private SpanContext createNewContext() {
        TraceId spanId = TraceId.generateRandomId();
        TraceId traceId = spanId;
        return new SpanContext(traceId, spanId, null, this.getBaggage());
    }

    /**
     * Keeps the preferred parent's trace id, records its span id as the parent and draws a fresh
     * random id for the new span.
     */
    private SpanContext createChildContext() {
        SpanReference preferredReference = this.preferredReference();
        TraceId traceId = preferredReference.getSpanContext().getTraceId();
        TraceId spanId = TraceId.generateRandomId();
        TraceId parentId = preferredReference.getSpanContext().getSpanId();
        return new SpanContext(traceId, spanId, parentId, this.getBaggage());
    }

    /**
     * Chooses the first reference unless it is follows_from, in which case the first child_of
     * wins; for example [follows_from A, child_of B] picks B, while [child_of A, child_of B] keeps
     * A.
     */
    private SpanReference preferredReference() {
        SpanReference preferredReference = this.references.get(0);
        for (SpanReference reference : this.references) {
            if ("child_of".equals(reference.getType()) && !"child_of".equals(preferredReference.getType())) {
                preferredReference = reference;
                break;
            }
        }
        return preferredReference;
    }

    /**
     * A single reference's map is returned as is; several references merge in list order, later
     * keys overwriting earlier ones; with no references the result is null, which SpanContext
     * turns into an empty map.
     */
    private Map<String, String> getBaggage() {
        Map<String, String> baggage = null;
        if (this.references.size() == 1) {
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
}
