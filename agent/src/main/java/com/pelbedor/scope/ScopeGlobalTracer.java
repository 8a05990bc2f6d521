package com.pelbedor.scope;

import io.opentracing.Scope;
import io.opentracing.ScopeManager;
import io.opentracing.Span;
import io.opentracing.SpanContext;
import io.opentracing.Tracer;
import io.opentracing.noop.NoopTracerFactory;
import io.opentracing.propagation.Format;

/**
 * The agent's own global tracer, with the contract of io.opentracing.util.GlobalTracer: get()
 * returns a delegate to whichever tracer was registered first, and to a no-op tracer before that.
 */
public final class ScopeGlobalTracer implements Tracer {
  /**
   * get() hands out this fixed delegate. Callers that hold it see a later registration without
   * fetching it again.
   */
  private static final ScopeGlobalTracer INSTANCE = new ScopeGlobalTracer();

  /**
   * Read reflectively by the rule-test harnesses.
   */
  private static volatile Tracer tracer = NoopTracerFactory.create();
  private static volatile boolean isRegistered = false;

  private ScopeGlobalTracer() {
  }

  public static Tracer get() {
    return INSTANCE;
  }

  /**
   * This shares a lock with registerIfAbsent, so it cannot observe a registration halfway through.
   */
  public static synchronized boolean isRegistered() {
    return isRegistered;
  }

  /**
   * False for null, for a ScopeGlobalTracer, or when a tracer is already registered.
   */
  public static synchronized boolean registerIfAbsent(Tracer tracer) {
    // Rejecting a ScopeGlobalTracer keeps the delegate from pointing at itself, which would
    // recurse on every call.
    if (tracer == null || tracer instanceof ScopeGlobalTracer || isRegistered) {
      return false;
    }
    ScopeGlobalTracer.tracer = tracer;
    isRegistered = true;
    return true;
  }

  @Override
  public ScopeManager scopeManager() {
    return tracer.scopeManager();
  }

  @Override
  public Span activeSpan() {
    return tracer.activeSpan();
  }

  @Override
  public Scope activateSpan(Span span) {
    return tracer.activateSpan(span);
  }

  @Override
  public Tracer.SpanBuilder buildSpan(String operationName) {
    return tracer.buildSpan(operationName);
  }

  @Override
  public <C> void inject(SpanContext spanContext, Format<C> format, C carrier) {
    tracer.inject(spanContext, format, carrier);
  }

  @Override
  public <C> SpanContext extract(Format<C> format, C carrier) {
    return tracer.extract(format, carrier);
  }

  @Override
  public void close() {
    tracer.close();
  }
}
