/*
 * Implements the OpenTracing Tracer by delegation: a ScopeManager tracks the active span,
 * SpanBuilder creates spans, a PropagationRegistry keyed by format supplies injectors and
 * extractors, and a Reporter receives finished spans and is closed by close(). Instances come only
 * from the nested Builder. Its newDefault() supplies a thread-local scope manager, an NTP clock, a
 * no-op reporter and the shared event-fields factory, and its constructor registers codecs for
 * TEXT_MAP and HTTP_HEADERS. Spans read the clock and event-fields factory back from the tracer
 * and call reportSpan() when they finish.
 */
package com.pelbedor.scope.tracing;

import com.pelbedor.scope.tracing.clock.Clock;
import com.pelbedor.scope.tracing.clock.NTPClock;
import com.pelbedor.scope.tracing.events.EventFieldsFactory;
import com.pelbedor.scope.tracing.exceptions.UnsupportedFormatException;
import com.pelbedor.scope.tracing.propagation.Extractor;
import com.pelbedor.scope.tracing.propagation.Injector;
import com.pelbedor.scope.tracing.propagation.PropagationRegistry;
import com.pelbedor.scope.tracing.propagation.internal.TextMapCodec;
import com.pelbedor.scope.tracing.reporter.Reporter;
import com.pelbedor.scope.tracing.reporter.internal.NoopReporter;

import io.opentracing.Scope;
import io.opentracing.ScopeManager;
import io.opentracing.Tracer;
import io.opentracing.propagation.Format;
import io.opentracing.util.ThreadLocalScopeManager;

import java.io.Closeable;

public class ScopeTracer implements Tracer, Closeable {
    private final ScopeManager scopeManager;
    private final Clock clock;
    private final Reporter reporter;
    private final EventFieldsFactory eventFieldsFactory;
    private final PropagationRegistry propagationRegistry;

    /**
     * Copies the builder's values as they stand, without null checks; the fields are final, so
     * later setter calls on the Builder do not affect a built tracer.
     */
    private ScopeTracer(Builder builder) {
        this.scopeManager = builder.scopeManager;
        this.clock = builder.clock;
        this.reporter = builder.reporter;
        this.eventFieldsFactory = builder.eventFieldsFactory;
        this.propagationRegistry = builder.propagationRegistry;
    }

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

    public PropagationRegistry propagationRegistry() {
        return propagationRegistry;
    }

    // Tracer methods
    @Override
    public io.opentracing.Span activeSpan() {
        return scopeManager().activeSpan();
    }

    @Override
    public Scope activateSpan(io.opentracing.Span span) {
        return scopeManager().activate(span);
    }

    /**
     * Each call returns a new SpanBuilder bound to this tracer; parent, ids and start time are
     * decided when that builder's start() runs.
     */
    public Tracer.SpanBuilder buildSpan(String operationName) {
        return new com.pelbedor.scope.tracing.SpanBuilder(this, operationName);
    }

    @Override
    public <C> void inject(io.opentracing.SpanContext spanContext, Format<C> format, C carrier) {
        // Formats with no registered injector throw UnsupportedFormatException. The cast means
        // only this package's SpanContext can be injected; any other context type fails with
        // ClassCastException.
        Injector<C> injector = propagationRegistry().getInjector(format);
        if (injector == null) {
            throw new UnsupportedFormatException(format);
        }
        injector.inject((SpanContext) spanContext, carrier);
    }

    @Override
    public <C> io.opentracing.SpanContext extract(Format<C> format, C carrier) {
        // Same lookup as inject, against the extractor table; whatever the extractor returns is
        // passed back unchanged.
        Extractor<C> extractor = propagationRegistry().getExtractor(format);
        if (extractor == null) {
            throw new UnsupportedFormatException(format);
        }
        return extractor.extract(carrier);
    }

    @Override
    public void close() {
        // Only the reporter is closed; the scope manager and clock are left as they are.
        this.reporter().close();
    }

    /**
     * To be called by the Span when finished.
     *
     * @param span input span to be reported
     */
    public void reportSpan(Span span) {
        // Span.finish calls this at most once per span, after marking the span finished.
        reporter().report(span);
    }

    public static class Builder {
        private ScopeManager scopeManager;
        private Clock clock;
        private Reporter reporter;
        private EventFieldsFactory eventFieldsFactory;
        /**
         * The field initializer runs before the constructor body, so the codecs registered there
         * go into this fresh registry.
         */
        private PropagationRegistry propagationRegistry = new PropagationRegistry();

        private Builder(ScopeManager scopeManager, Clock clock, Reporter reporter,
                        EventFieldsFactory eventFieldsFactory) {
            this.scopeManager = scopeManager;
            this.clock = clock;
            this.reporter = reporter;
            this.eventFieldsFactory = eventFieldsFactory;

            // TEXT_MAP values are written and read without URL encoding, while HTTP_HEADERS gets a
            // separate codec that URL-encodes.
            TextMapCodec textMapCodec = TextMapCodec.newBuilder()
                    .withUseUrlEncoding(false)
                    .build();
            this.propagationRegistry.registerInjector(Format.Builtin.TEXT_MAP, textMapCodec);
            this.propagationRegistry.registerExtractor(Format.Builtin.TEXT_MAP, textMapCodec);
            TextMapCodec httpHeadersCodec = TextMapCodec.newBuilder()
                    .withUseUrlEncoding(true)
                    .build();
            this.propagationRegistry.registerInjector(Format.Builtin.HTTP_HEADERS, httpHeadersCodec);
            this.propagationRegistry.registerExtractor(Format.Builtin.HTTP_HEADERS, httpHeadersCodec);
        }

        /**
         * Defaults to ThreadLocalScopeManager.
         *
         * @param scopeManager input ScopeManager
         * @return Builder of {@link ScopeTracer}
         */
        public Builder withScopeManager(ScopeManager scopeManager) {
            this.scopeManager = scopeManager;
            return this;
        }

        /**
         * Defaults to NTPClock if not set.
         *
         * @param clock input Clock
         * @return Builder of {@link ScopeTracer}
         */
        public Builder withClock(Clock clock) {
            this.clock = clock;
            return this;
        }

        /**
         * Defaults to NoopReporter if not set.
         *
         * @param reporter input Reporter
         * @return Builder of {@link ScopeTracer}
         */
        public Builder withReporter(Reporter reporter) {
            this.reporter = reporter;
            return this;
        }

        /**
         * Replaces the whole registry, dropping the TEXT_MAP and HTTP_HEADERS codecs the
         * constructor registered; inject and extract then throw for those formats unless the new
         * registry has them.
         */
        protected Builder withPropagationRegistry(PropagationRegistry propagationRegistry) {
            this.propagationRegistry = propagationRegistry;
            return this;
        }

        /**
         * Can be called more than once; every tracer built shares the builder's current clock,
         * reporter and registry objects.
         */
        public ScopeTracer build() {
            return new ScopeTracer(this);
        }

        /**
         * The defaults named in the setter comments come from here; a setter given null stores
         * null.
         */
        public static Builder newDefault() {
            return new Builder(new ThreadLocalScopeManager(), new NTPClock(), new NoopReporter(),
                    EventFieldsFactory.INSTANCE);
        }
    }
}
