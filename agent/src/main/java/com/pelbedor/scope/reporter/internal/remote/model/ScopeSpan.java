/*
 * Holds one span as an immutable value that Jackson builds through the annotated constructor and
 * writes back through getters using the same keys, so a round trip yields an equal object.
 * Identity comes from context, parent id, operation and tags; start and duration are carried but
 * ignored by equals and hashCode.
 */
package com.pelbedor.scope.reporter.internal.remote.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.threeten.bp.Instant;

public class ScopeSpan {
	private final ScopeSpanContext spanContext;
	private final String parentSpanId;
	private final String operation;
	private final Instant start;
	private final long durationNano;
	/**
	 * The constructor keeps the given map and getTags returns that same reference, so later
	 * changes to the map also change this span's equals and hashCode.
	 */
	private final Map<String, Object> tags;

	@JsonCreator
	public ScopeSpan(@JsonProperty("context") ScopeSpanContext spanContext, @JsonProperty("parent_span_id") String parentSpanId,
					 @JsonProperty("operation") String operation, @JsonProperty("start") Instant start,
					 @JsonProperty("duration") long durationNano, @JsonProperty("tags") Map<String, Object> tags) {
		this.spanContext = spanContext;
		this.parentSpanId = parentSpanId;
		this.operation = operation;
		this.start = start;
		this.durationNano = durationNano;
		this.tags = tags;
	}

	@JsonGetter("context")
	public ScopeSpanContext getSpanContext() {
		return spanContext;
	}

	@JsonGetter("parent_span_id")
	public String getParentSpanId() {
		return parentSpanId;
	}

	@JsonGetter("operation")
	public String getOperation() {
		return operation;
	}

	@JsonGetter("start")
	public Instant getStart() {
		return start;
	}

	@JsonGetter("duration")
	public long getDurationNano() {
		return durationNano;
	}

	@JsonGetter("tags")
	public Map<String, Object> getTags() {
		return tags;
	}

	/**
	 * Spans that differ only in start or durationNano compare equal; hashCode uses the same four
	 * fields, so the two stay consistent in sets and map keys.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		ScopeSpan span = (ScopeSpan) o;

		return new EqualsBuilder()
				.append(spanContext, span.spanContext)
				.append(parentSpanId, span.parentSpanId)
				.append(operation, span.operation)
				.append(tags, span.tags)
				.isEquals();
	}

	@Override
	public int hashCode() {

		return new HashCodeBuilder(17, 37)
				.append(spanContext)
				.append(parentSpanId)
				.append(operation)
				.append(tags)
				.toHashCode();
	}

	@Override
	public String toString() {
		// Tags print under the label tag, not the JSON key tags.
		return new ToStringBuilder(this)
				.append("spanContext", spanContext)
				.append("parentSpanId", parentSpanId)
				.append("operation", operation)
				.append("start", start)
				.append("durationNano", durationNano)
				.append("tag", tags)
				.toString();
	}
}
