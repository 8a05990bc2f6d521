/*
 * Collects an operation name, tags, references and an optional start time, then start builds a
 * Span with either a new or a child SpanContext. Without explicit references, and unless
 * ignoreActiveSpan was called, start makes the tracer's active span the parent. The preferred
 * reference decides the trace and parent IDs, while baggage comes from all references. The new
 * span is registered with the tracer's span tracker and with Statistics before it is returned.
 */
package com.pelbedor.scope;

import com.pelbedor.scope.statistics.Statistics;

import io.opentracing.References;
import io.opentracing.Tracer;
import io.opentracing.tag.Tag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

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
    // Names longer than 255 characters are shortened by StringUtils.abbreviate: a 300-character
    // name becomes its first 252 characters plus three dots, 255 in total; null stays null.
    this.operationName = StringUtils.abbreviate(operationName, 255);
    this.references = Collections.emptyList();
    this.tags = new HashMap<String, Object>();
    this.ignoreActiveSpan = false;
  }

  @Override
  public Tracer.SpanBuilder asChildOf(io.opentracing.SpanContext parent) {
    return addReference(References.CHILD_OF, parent);
  }

  @Override
  public Tracer.SpanBuilder asChildOf(io.opentracing.Span parent) {
    return this.addReference(References.CHILD_OF, parent != null ? parent.context() : null);
  }

  @Override
  public Tracer.SpanBuilder addReference(String referenceType, io.opentracing.SpanContext referencedContext) {
    synchronized (this) {
      // References are dropped silently when the type is null or neither CHILD_OF nor
      // FOLLOWS_FROM, or when the context is null or not this package's SpanContext.
      if (referenceType == null ||
          !(referencedContext instanceof SpanContext) ||
          (!References.CHILD_OF.equals(referenceType) && !References.FOLLOWS_FROM.equals(referenceType))) {
        return this;
      }
      // The list starts as immutable emptyList and then singletonList; on the second reference the
      // singleton is copied into an ArrayList, because adding to it directly would throw
      // UnsupportedOperationException.
      if (references.isEmpty()) {
        references = Collections.singletonList(new SpanReference((SpanContext) referencedContext, referenceType));
      } else {
        if (references.size() == 1) {
          references = new ArrayList<SpanReference>(references);
        }
        references.add(new SpanReference((SpanContext) referencedContext, referenceType));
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
  public <T> Tracer.SpanBuilder withTag(Tag<T> key, T value) {
    synchronized (this) {
      this.tags.put(key.getKey(), value);
    }
    return this;
  }

  @Override
  public Tracer.SpanBuilder withStartTimestamp(long microseconds) {
    this.startTimeMicroseconds = microseconds;
    // Nanoseconds are derived from the microseconds, e.g. 1,500 becomes 1,500,000; passing 0
    // counts as unset, and start will read the clock instead.
    this.startTimeNanoseconds = microseconds * 1000;
    return this;
  }

  @Override
  public io.opentracing.Span start() {
    synchronized (this) {
      // An implicit parent is taken only when nothing was referenced explicitly; an active span
      // whose context is not this package's SpanContext is then dropped by addReference.
      if (!ignoreActiveSpan && references.isEmpty() && scopeTracer.activeSpan() != null) {
        asChildOf(scopeTracer.activeSpan());
      }

      final SpanContext context;
      // Only the first reference is checked: if its context lacks a valid trace or span ID, a
      // fresh trace starts even when later references are valid, though baggage still comes from
      // the references.
      if (references.isEmpty() || !references.get(0).getSpanContext().hasTrace()) {
        context = createNewContext();
      } else {
        context = createChildContext();
      }

      boolean computeDurationViaNanoTicks = false;
      // A caller-supplied timestamp is used as is and durations come from microseconds; when the
      // clock is read here and is not micro-accurate, nano ticks are captured too so finish can
      // measure with them.
      if (this.startTimeMicroseconds == 0) {
        this.startTimeMicroseconds = scopeTracer.clock().currentTimeMicros();
        if (!scopeTracer.clock().isMicrosAccurate()) {
          this.startTimeNanoseconds = scopeTracer.clock().currentNanoTicks();
          computeDurationViaNanoTicks = true;
        }
      }

      Span span = new Span(
        scopeTracer,
        operationName,
        context,
        this.startTimeMicroseconds,
        this.startTimeNanoseconds,
        computeDurationViaNanoTicks,
        this.tags,
        this.references
      );

      scopeTracer.registerStartedSpan(span);
      Statistics.INSTANCE.registerStartedSpan(span);

      return span;
    }
  }

  private SpanContext createNewContext() {
    // A root span uses the same random ID as both trace ID and span ID and has no parent.
    TraceId spanId = TraceId.generateRandomId();
    return new SpanContext(spanId, spanId, null, getBaggage());
  }

  private SpanContext createChildContext() {
    SpanReference preferredReference = preferredReference();
    TraceId traceId = preferredReference.getSpanContext().getTraceId();
    TraceId spanId = TraceId.generateRandomId();
    TraceId parentSpanId = preferredReference.getSpanContext().getSpanId();

    return new SpanContext(traceId, spanId, parentSpanId, getBaggage());
  }

  private SpanReference preferredReference() {
    // Example: [FOLLOWS_FROM a, CHILD_OF b] yields b, [CHILD_OF a, CHILD_OF b] yields a, and with
    // no CHILD_OF at all the first reference wins.
    SpanReference preferredReference = references.get(0);
    for (SpanReference reference : references) {
      if (References.CHILD_OF.equals(reference.getType()) && !References.CHILD_OF.equals(preferredReference.getType())) {
        return reference;
      }
    }

    return preferredReference;
  }

  private Map<String, String> getBaggage() {
    Map<String, String> baggage = null;
    // With exactly one reference its map object is returned as is, so the new context shares it
    // with the parent; with several, their maps merge into a new map where later references
    // overwrite earlier keys, and with none null comes back, which SpanContext replaces with an
    // empty map.
    if (references.size() == 1) {
      return references.get(0).getSpanContext().getBaggage();
    }

    for (SpanReference reference : references) {
      if (reference.getSpanContext().getBaggage() != null) {
        if (baggage == null) {
          baggage = new HashMap<String, String>();
        }
        baggage.putAll(reference.getSpanContext().getBaggage());
      }
    }
    return baggage;
  }
}
