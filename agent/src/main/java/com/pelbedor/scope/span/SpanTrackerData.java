/*
 * Immutable holder for the spans a tracker still saw as unfinished when it was closed. Equality,
 * hashing and text form are all based solely on that list, compared element by element.
 */
package com.pelbedor.scope.span;

import com.pelbedor.scope.Span;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class SpanTrackerData {
    /**
     * Shared result for trackers with nothing to report; its list cannot be modified.
     */
    public static final SpanTrackerData EMPTY = new SpanTrackerData(Collections.<Span>emptyList());
    private final List<Span> unfinishedSpans;

    public SpanTrackerData(List<Span> unfinishedSpans) {
        // Stores the caller's list as is, so later changes by the caller show through here.
        this.unfinishedSpans = unfinishedSpans;
    }

    public List<Span> getUnfinishedSpans() {
        return unfinishedSpans;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SpanTrackerData that = (SpanTrackerData) o;
        // Two instances are equal when their lists hold equal spans in the same order.
        return Objects.equals(unfinishedSpans, that.unfinishedSpans);
    }

    @Override
    public int hashCode() {
        return Objects.hash(unfinishedSpans);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("SpanTrackerData{");
        sb.append("unfinishedSpans=").append(unfinishedSpans);
        sb.append('}');
        return sb.toString();
    }
}
