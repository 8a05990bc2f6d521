/*
 * Records spans as they start and finish, and reports the leftovers on close.
 */
package com.pelbedor.scope.span;

import com.pelbedor.scope.Span;

public interface SpanTracker {
    void registerStartedSpan(Span span);
    void registerFinishedSpan(Span span);
    SpanTrackerData close();
}
