/*
 * Span context holding trace, span and optional parent ids plus baggage, with every hex form
 * computed once in the constructor so the string accessors only return stored fields. The 64-bit
 * strings are the part of each hex id after its first 16 characters. EMPTY uses the invalid id for
 * trace and span, so hasTrace is false for it.
 */
package com.pelbedor.scope;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SpanContext implements io.opentracing.SpanContext {
  public static final SpanContext EMPTY =
      new SpanContext(TraceId.getInvalid(), TraceId.getInvalid(), null, new HashMap<String, String>());

  private final TraceId traceId;
  private final TraceId spanId;
  private final TraceId parentSpanId;
  private final Map<String, String> baggage;
  private final String traceIdStr;
  private final String spanIdStr;
  private final String parentSpanIdStr;
  private final String traceId64bitStr;
  private final String spanId64bitStr;
  private final String parentSpanId64bitStr;

  public SpanContext(TraceId traceId, TraceId spanId, TraceId parentSpanId, Map<String, String> baggage) {
    this.traceId = traceId;
    this.spanId = spanId;
    this.parentSpanId = parentSpanId;
    // A null baggage becomes a new empty map, so getBaggage and baggageItems never return null.
    this.baggage = baggage != null ? baggage : new HashMap<String, String>();

    traceIdStr = this.traceId.toLowerCaseBase16();
    spanIdStr = this.spanId.toLowerCaseBase16();
    parentSpanIdStr = this.parentSpanId != null ? this.parentSpanId.toLowerCaseBase16() : null;

    // substring(16) needs hex strings of at least 16 characters; a 32-character id yields its last
    // 16, the low 64 bits.
    traceId64bitStr = traceIdStr.substring(16);
    spanId64bitStr = spanIdStr.substring(16);
    parentSpanId64bitStr = parentSpanIdStr != null ? parentSpanIdStr.substring(16) : null;
  }

  public String toTraceId() {
    return this.traceIdStr;
  }

  public String toSpanId() {
    return this.spanIdStr;
  }

  public String toParentSpanId() {
    return this.parentSpanIdStr;
  }

  public String toTraceId64bitStr() {
    return this.traceId64bitStr;
  }

  public String toSpanId64bitStr() {
    return this.spanId64bitStr;
  }

  public String toParentSpanId64bitStr() {
    return this.parentSpanId64bitStr;
  }

  /**
   * Read-only view over the baggage entries; callers cannot change baggage through it.
   */
  public Iterable<Map.Entry<String, String>> baggageItems() {
    return Collections.unmodifiableSet(this.baggage.entrySet());
  }

  public TraceId getTraceId() {
    return this.traceId;
  }

  public TraceId getSpanId() {
    return this.spanId;
  }

  public TraceId getParentSpanId() {
    return this.parentSpanId;
  }

  public Map<String, String> getBaggage() {
    return this.baggage;
  }

  /**
   * A context counts as traced only when both trace and span id differ from the invalid id;
   * SpanBuilder starts a new root when this is false.
   */
  public boolean hasTrace() {
    return !TraceId.getInvalid().equals(this.traceId) && !TraceId.getInvalid().equals(this.spanId);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    SpanContext that = (SpanContext) o;
    // Only ids and baggage are compared; the string fields are derived from the ids.
    return new EqualsBuilder()
        .append(traceId, that.traceId)
        .append(spanId, that.spanId)
        .append(parentSpanId, that.parentSpanId)
        .append(baggage, that.baggage)
        .isEquals();
  }

  @Override
  public int hashCode() {
    return new HashCodeBuilder(17, 37)
        .append(traceId)
        .append(spanId)
        .append(parentSpanId)
        .append(baggage)
        .toHashCode();
  }

  @Override
  public String toString() {
    // Format is trace:span:parent, with the literal text null for a root span.
    String toString = this.toTraceId() + ":" + this.toSpanId() + ":";
    toString += this.getParentSpanId() != null ? this.toParentSpanId() : "null";
    return toString;
  }
}
