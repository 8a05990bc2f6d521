/*
 * An OpenTracing tracer whose spans are built by SpanBuilder, timed with its Clock and handed to
 * its Reporter when they finish. Active spans live in the ScopeManager, so activeSpan and
 * activateSpan only delegate to it; with the default ThreadLocalScopeManager the active span is
 * tracked per thread. Instances come only from Builder, whose private constructor is reached
 * through newDefault. Closing the tracer closes the reporter.
 */
package com.pelbedor.codescope.tracing;

import com.pelbedor.codescope.tracing.clock.Clock;
import com.pelbedor.codescope.tracing.clock.SystemClock;
import com.pelbedor.codescope.tracing.events.EventFieldsFactory;
import com.pelbedor.codescope.tracing.reporter.Reporter;
import com.pelbedor.codescope.tracing.reporter.internal.NoopReporter;

import io.opentracing.Scope;
import io.opentracing.ScopeManager;
import io.opentracing.Tracer;
import io.opentracing.propagation.Format;
import io.opentracing.util.ThreadLocalScopeManager;

import java.io.Closeable;

import org.apache.commons.lang3.NotImplementedException;

public class ScopeTracer implements Tracer, Closeable {
	private final ScopeManager scopeManager;
	private final Clock clock;
	private final Reporter reporter;
	private final EventFieldsFactory eventFieldsFactory;

	/**
	 * Takes the builder's current values, so later builder changes do not affect this tracer.
	 */
	private ScopeTracer(Builder builder) {
		this.scopeManager = builder.scopeManager;
		this.clock = builder.clock;
		this.reporter = builder.reporter;
		this.eventFieldsFactory = builder.eventFieldsFactory;
	}

	@Override
	public ScopeManager scopeManager() {
		return scopeManager;
	}

	public Clock clock() {
		return clock;
	}

	public Reporter reporter() {
		return reporter;
	}

	public EventFieldsFactory eventFieldsFactory() {
		return eventFieldsFactory;
	}

	@Override
	public io.opentracing.Span activeSpan() {
		return scopeManager().activeSpan();
	}

	@Override
	public Scope activateSpan(io.opentracing.Span span) {
		return scopeManager().activate(span);
	}

	@Override
	public Tracer.SpanBuilder buildSpan(String operationName) {
		return new com.pelbedor.codescope.tracing.SpanBuilder(this, operationName);
	}

	@Override
	public <C> void inject(io.opentracing.SpanContext spanContext, Format<C> format, C carrier) {
		throw new NotImplementedException("");
	}

	@Override
	public <C> io.opentracing.SpanContext extract(Format<C> format, C carrier) {
		throw new NotImplementedException("");
	}

	@Override
	public void close() {
		this.reporter().close();
	}

	/**
	 * Span calls this once, when it is finished for the first time.
	 */
	public void reportSpan(Span span) {
		this.reporter().report(span);
	}

	/**
	 * Mutable configuration for ScopeTracer; the event fields factory has no setter, so it always
	 * stays the one newDefault supplies.
	 */
	public static class Builder {
		private ScopeManager scopeManager;
		private Clock clock;
		private Reporter reporter;
		private EventFieldsFactory eventFieldsFactory;

		private Builder(ScopeManager scopeManager, Clock clock, Reporter reporter, EventFieldsFactory eventFieldsFactory) {
			this.scopeManager = scopeManager;
			this.clock = clock;
			this.reporter = reporter;
			this.eventFieldsFactory = eventFieldsFactory;
		}

		public Builder withScopeManager(ScopeManager scopeManager) {
			this.scopeManager = scopeManager;
			return this;
		}

		public Builder withClock(Clock clock) {
			this.clock = clock;
			return this;
		}

		public Builder withReporter(Reporter reporter) {
			this.reporter = reporter;
			return this;
		}

		public ScopeTracer build() {
			return new ScopeTracer(this);
		}

		/**
		 * Defaults are a thread-local scope manager, the system clock and a NoopReporter, which
		 * withReporter can replace before build.
		 */
		public static Builder newDefault() {
			return new Builder(
				new ThreadLocalScopeManager(),
				new SystemClock(),
				new NoopReporter(),
				EventFieldsFactory.INSTANCE
			);
		}
	}
}
