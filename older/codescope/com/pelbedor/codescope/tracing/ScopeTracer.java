/*
 * Builds and tracks spans for the OpenTracing API. buildSpan hands out a SpanBuilder bound to this
 * tracer, and that builder reads the tracer's active span, clock and scope manager. Each finished
 * Span comes back through reportSpan to the reporter. The four collaborators are fixed at
 * construction through the nested Builder, whose newDefault preset supplies a thread-local scope
 * manager, the system clock, a NoopReporter and the shared event fields factory.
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

    private ScopeTracer(Builder builder) {
        scopeManager = builder.scopeManager;
        clock = builder.clock;
        reporter = builder.reporter;
        eventFieldsFactory = builder.eventFieldsFactory;
    }

    @Override
    public ScopeManager scopeManager() {
        return this.scopeManager;
    }

    public Clock clock() {
        return this.clock;
    }

    public Reporter reporter() {
        return this.reporter;
    }

    /**
     * Span.log(String) uses this to turn a plain message into a log field map.
     */
    public EventFieldsFactory eventFieldsFactory(){
        return this.eventFieldsFactory;
    }

    @Override
    public io.opentracing.Span activeSpan() {
        // Delegates to the scope manager, so with the default thread-local manager the result
        // depends on the calling thread. SpanBuilder.start uses it to pick an implicit parent.
        return scopeManager().activeSpan();
    }

    @Override
    public Scope activateSpan(final io.opentracing.Span span) {
        return scopeManager().activate(span);
    }

    @Override
    public Tracer.SpanBuilder buildSpan(String operationName) {
        return new SpanBuilder(this, operationName);
    }

    @Override
    public <C> void inject(final io.opentracing.SpanContext spanContext, final Format<C> format, final C carrier) {
        throw new NotImplementedException("");
    }

    @Override
    public <C> io.opentracing.SpanContext extract(final Format<C> format, final C carrier) {
        throw new NotImplementedException("");
    }

    @Override
    public void close() {
        // Closing goes to the reporter only; the scope manager and clock are left as they are.
        this.reporter().close();
    }

    /**
     * Span calls this once, when its first finish call records the duration. The span itself is
     * passed, not a copy.
     */
    public void reportSpan(Span span) {
        this.reporter().report(span);
    }

    /**
     * Mutable settings holder where each with-method replaces one collaborator and returns the
     * same builder for chaining. There is no setter for the event fields factory, so it stays
     * whatever newDefault supplied.
     */
    public static class Builder {

        private ScopeManager scopeManager;
        private Clock clock;
        private Reporter reporter;
        private EventFieldsFactory eventFieldsFactory;

        /**
         * Private, so callers start from newDefault and override pieces from there.
         */
        private Builder(ScopeManager scopeManager,
                        Clock clock,
                        Reporter reporter,
                        EventFieldsFactory eventFieldsFactory){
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

        /**
         * Each call makes a new tracer from the current settings. Tracers built from one builder
         * share the same collaborator objects.
         */
        public ScopeTracer build() {
            return new ScopeTracer(this);
        }

        public static Builder newDefault(){
            return new Builder(new ThreadLocalScopeManager(),
                    new SystemClock(),
                    new NoopReporter(),
                    EventFieldsFactory.INSTANCE);
        }
    }
}
