/*
 * Describes one stack frame as an immutable value that Jackson builds from and writes to JSON. The
 * key file maps to filepath, and the key java carries a nested ScopeEventStackFrameJava object.
 * All five fields take part in equals, hashCode and toString.
 */
package com.pelbedor.scope.tracing.reporter.internal.remote.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

public class ScopeEventStackFrame {
	private final String name;
	private final String module;
	private final String filepath;
	/**
	 * Under Jackson's default handling of a missing creator property, a JSON object without line
	 * gives this primitive 0 rather than null.
	 */
	private final int line;
	private final ScopeEventStackFrameJava javaStackFrame;

	@JsonCreator
	public ScopeEventStackFrame(@JsonProperty("name") String name, @JsonProperty("module") String module,
								@JsonProperty("file") String filepath, @JsonProperty("line") int line,
								@JsonProperty("java") ScopeEventStackFrameJava javaStackFrame) {
		this.name = name;
		this.module = module;
		this.filepath = filepath;
		this.line = line;
		this.javaStackFrame = javaStackFrame;
	}

	@JsonGetter("name")
	public String getName() {
		return name;
	}

	@JsonProperty("module")
	public String getModule() {
		return module;
	}

	@JsonGetter("file")
	public String getFilepath() {
		return filepath;
	}

	@JsonGetter("line")
	public int getLine() {
		return line;
	}

	/**
	 * Uses JsonProperty instead of JsonGetter, which on a getter likewise sets the serialized key.
	 */
	@JsonProperty("java")
	public ScopeEventStackFrameJava getJavaStackFrame() {
		return javaStackFrame;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		ScopeEventStackFrame that = (ScopeEventStackFrame) o;

		// The order of appends differs from hashCode, but neither result depends on order and both
		// cover the same five fields, so equal frames hash alike.
		return new EqualsBuilder()
				.append(line, that.line)
				.append(name, that.name)
				.append(module, that.module)
				.append(filepath, that.filepath)
				.append(javaStackFrame, that.javaStackFrame)
				.isEquals();
	}

	@Override
	public int hashCode() {

		return new HashCodeBuilder(17, 37)
				.append(name)
				.append(module)
				.append(filepath)
				.append(line)
				.append(javaStackFrame)
				.toHashCode();
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this)
				.append("name", name)
				.append("module", module)
				.append("filepath", filepath)
				.append("line", line)
				.append("javaStackFrame", javaStackFrame)
				.toString();
	}
}
