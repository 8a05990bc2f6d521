/*
 * Passes test start and finish spans to the shared Statistics singleton, but only for spans of the
 * agent's own Span type.
 */
package com.pelbedor.scope.statistics;

import io.opentracing.Span;

public enum StatisticsUtils {
    INSTANCE;

    public void testStarted(Span span) {
        // Spans from any other tracer implementation are silently ignored.
        if (!(span instanceof com.pelbedor.scope.Span)) return;
        Statistics.INSTANCE.registerStartedTestSpan(span);
    }

    public void testFinished(Span span) {
        if (!(span instanceof com.pelbedor.scope.Span)) return;
        Statistics.INSTANCE.registerFinishedTestSpan(span);
    }

}
