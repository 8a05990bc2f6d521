/*
 * Describes one exception as an immutable value bound to the JSON keys cause, kind, message and
 * stacktrace. The cause field holds another instance of this class, so nested causes form a chain
 * that ends where cause is null.
 */
package com.pelbedor.scope.tracing.reporter.internal.remote.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

public class ScopeEventException {
	private final ScopeEventException cause;
	private final String kind;
	private final String message;
	private final ScopeEventStackTrace stacktrace;

	@JsonCreator
	public ScopeEventException(@JsonProperty("cause") ScopeEventException cause, @JsonProperty("kind") String kind,
							   @JsonProperty("message") String message, @JsonProperty("stacktrace") ScopeEventStackTrace stacktrace) {
		this.cause = cause;
		this.kind = kind;
		this.message = message;
		this.stacktrace = stacktrace;
	}

	@JsonGetter("cause")
	public ScopeEventException getCause() {
		return cause;
	}

	/**
	 * On a getter, JsonProperty names the serialized key just as JsonGetter does, so the output
	 * keys match the constructor's.
	 */
	@JsonProperty("kind")
	public String getKind() {
		return kind;
	}

	@JsonGetter("message")
	public String getMessage() {
		return message;
	}

	@JsonProperty("stacktrace")
	public ScopeEventStackTrace getStacktrace() {
		return stacktrace;
	}

	/**
	 * Comparing the cause field calls equals on the nested exception, and hashCode does the same,
	 * so both walk the whole cause chain and the stack trace. Two exceptions are equal only when
	 * every nested cause matches as well.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		ScopeEventException that = (ScopeEventException) o;

		return new EqualsBuilder()
				.append(cause, that.cause)
				.append(kind, that.kind)
				.append(message, that.message)
				.append(stacktrace, that.stacktrace)
				.isEquals();
	}

	@Override
	public int hashCode() {

		return new HashCodeBuilder(17, 37)
				.append(cause)
				.append(kind)
				.append(message)
				.append(stacktrace)
				.toHashCode();
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this)
				.append("cause", cause)
				.append("kind", kind)
				.append("message", message)
				.append("stacktrace", stacktrace)
				.toString();
	}
}
