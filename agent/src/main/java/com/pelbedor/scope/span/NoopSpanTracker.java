/*
 * Stands in for a tracker that records nothing, handing back the shared empty data on close.
 */
package com.pelbedor.scope.span;

import com.pelbedor.scope.Span;

public class NoopSpanTracker implements SpanTracker {
    public static final NoopSpanTracker INSTANCE = new NoopSpanTracker();

    @Override
    public void registerStartedSpan(Span span) {
    }

    @Override
    public void registerFinishedSpan(Span span) {
    }

    @Override
    public SpanTrackerData close() {
        // Always the same shared instance, with no unfinished spans.
        return SpanTrackerData.EMPTY;
    }
}
