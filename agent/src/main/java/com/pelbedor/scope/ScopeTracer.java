/*
 * Implements the OpenTracing Tracer by delegating to replaceable parts: the ScopeManager tracks
 * the active span, the Clock supplies timestamps, the PropagationRegistry maps carrier formats to
 * codecs, the SpanTracker records started and finished spans, and the Reporter receives finished
 * spans. Instances come only from Builder, whose newDefault fills every part and registers
 * text-map and HTTP-header codecs before optional with-methods replace parts. Spans call back into
 * registerStartedSpan, registerFinishedSpan and reportSpan during their life, and close finishes
 * any spans still open before closing the reporter.
 */
package com.pelbedor.scope;

import com.pelbedor.scope.clock.Clock;
import com.pelbedor.scope.clock.NtpClock;
import com.pelbedor.scope.events.EventFieldsFactory;
import com.pelbedor.scope.exceptions.UnsupportedFormatException;
import com.pelbedor.scope.propagation.Extractor;
import com.pelbedor.scope.propagation.Injector;
import com.pelbedor.scope.propagation.PropagationRegistry;
import com.pelbedor.scope.propagation.internal.TextMapCodec;
import com.pelbedor.scope.reporter.Reporter;
import com.pelbedor.scope.reporter.internal.NoopReporter;
import com.pelbedor.scope.scopemanager.DistributedContextScopeManager;
import com.pelbedor.scope.span.SpanTracker;
import com.pelbedor.scope.span.SpanTrackerData;
import com.pelbedor.scope.span.SpanTrackerImpl;

import io.opentracing.Scope;
import io.opentracing.ScopeManager;
import io.opentracing.Tracer;
import io.opentracing.propagation.Format;

import java.io.Closeable;

public class ScopeTracer implements Tracer, Closeable {
    private final ScopeManager scopeManager;
    private final Clock clock;
    private final Reporter reporter;
    private final EventFieldsFactory eventFieldsFactory;
    private final PropagationRegistry propagationRegistry;
    private final SpanTracker spanTracker;

    private ScopeTracer(Builder builder) {
        scopeManager = builder.scopeManager;
        clock = builder.clock;
        reporter = builder.reporter;
        eventFieldsFactory = builder.eventFieldsFactory;
        propagationRegistry = builder.propagationRegistry;
        spanTracker = builder.spanTracker;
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

    public SpanTracker spanTracker() {
        return spanTracker;
    }

    public EventFieldsFactory eventFieldsFactory() {
        return eventFieldsFactory;
    }

    public PropagationRegistry propagationRegistry() {
        return propagationRegistry;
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
        return new com.pelbedor.scope.SpanBuilder(this, operationName);
    }

    @Override
    public <C> void inject(io.opentracing.SpanContext spanContext, Format<C> format, C carrier) {
        // A format with no registered injector raises UnsupportedFormatException rather than
        // silently doing nothing.
        Injector<C> injector = propagationRegistry().getInjector(format);
        if (injector == null) {
            throw new UnsupportedFormatException(format);
        }

        // The cast requires a context created by this package's SpanContext; a context from
        // another OpenTracing implementation throws ClassCastException.
        injector.inject((SpanContext) spanContext, carrier);
    }

    @Override
    public <C> io.opentracing.SpanContext extract(Format<C> format, C carrier) {
        // As with inject, a format with no registered extractor fails with
        // UnsupportedFormatException; what comes back for a carrier without trace data is up to
        // the extractor.
        Extractor<C> extractor = propagationRegistry().getExtractor(format);
        if (extractor == null) {
            throw new UnsupportedFormatException(format);
        }

        return extractor.extract(carrier);
    }

    @Override
    public void close() {
        // Order matters: each leftover span is tagged unfinished and finished first, which sends
        // it through registerFinishedSpan and reportSpan, and only afterwards is the reporter
        // closed, so it receives those spans while still open.
        SpanTrackerData spanTrackerData = spanTracker().close();
        for (Span unfinishedSpan : spanTrackerData.getUnfinishedSpans()) {
            unfinishedSpan.markUnfinished();
            unfinishedSpan.finish();
        }

        reporter().close();
    }

    public void reportSpan(Span span) {
        // Called by Span when it finishes for the first time; under newDefault the reporter is a
        // NoopReporter.
        reporter().report(span);
    }

    public void registerStartedSpan(Span span) {
        // Called from SpanBuilder.start for every span it creates.
        spanTracker().registerStartedSpan(span);
    }

    public void registerFinishedSpan(Span span) {
        // Called from Span.finishWithDuration once per span, on its first finish.
        spanTracker().registerFinishedSpan(span);
    }

    public static class Builder {
        private ScopeManager scopeManager;
        private Clock clock;
        private Reporter reporter;
        /**
         * No with-method exists for the event fields factory or the span tracker, and the
         * constructor is private, so the values from newDefault are the ones every tracer gets.
         */
        private final EventFieldsFactory eventFieldsFactory;
        /**
         * Initialized at declaration, before the constructor body runs, so the codec registrations
         * there have a registry to write into.
         */
        private PropagationRegistry propagationRegistry = new PropagationRegistry();
        private final SpanTracker spanTracker;

        private Builder(ScopeManager scopeManager, Clock clock, Reporter reporter, EventFieldsFactory eventFieldsFactory, SpanTracker spanTracker) {
            this.scopeManager = scopeManager;
            this.clock = clock;
            this.reporter = reporter;
            this.eventFieldsFactory = eventFieldsFactory;
            this.spanTracker = spanTracker;

            // TEXT_MAP carriers get values without URL encoding, while HTTP_HEADERS carriers use a
            // second codec with URL encoding turned on; each codec acts as both injector and
            // extractor for its format.
            TextMapCodec textMapCodec = TextMapCodec.newBuilder().withUseUrlEncoding(false).build();
            propagationRegistry.registerInjector(Format.Builtin.TEXT_MAP, textMapCodec);
            propagationRegistry.registerExtractor(Format.Builtin.TEXT_MAP, textMapCodec);

            TextMapCodec httpHeadersCodec = TextMapCodec.newBuilder().withUseUrlEncoding(true).build();
            propagationRegistry.registerInjector(Format.Builtin.HTTP_HEADERS, httpHeadersCodec);
            propagationRegistry.registerExtractor(Format.Builtin.HTTP_HEADERS, httpHeadersCodec);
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

        /**
         * Replaces the whole registry, so the TEXT_MAP and HTTP_HEADERS codecs registered in the
         * constructor are lost unless the new registry carries its own.
         */
        protected Builder withPropagationRegistry(PropagationRegistry propagationRegistry) {
            this.propagationRegistry = propagationRegistry;
            return this;
        }

        public ScopeTracer build() {
            // The tracer keeps the builder's current references, so building twice yields tracers
            // sharing the same parts.
            return new ScopeTracer(this);
        }

        public static Builder newDefault() {
            // The only way to obtain a Builder; every part gets a value here, so build works
            // without any with-call.
            return new Builder(new DistributedContextScopeManager(),
                    new NtpClock(),
                    new NoopReporter(),
                    EventFieldsFactory.INSTANCE,
                    SpanTrackerImpl.INSTANCE);
        }
    }
}
