/*
 * Tracks live spans in a concurrent map keyed by each span context's string form. A started span
 * is added, and a finished span is removed. Closing sets a flag and returns a copy of whatever
 * remains. After closing, late starts and finished spans are counted in the statistics and logged
 * instead of changing the map.
 */
package com.pelbedor.scope.span;

import com.pelbedor.scope.Span;
import com.pelbedor.scope.logger.ScopeLogger;
import com.pelbedor.scope.logger.ScopeLoggerResolver;
import com.pelbedor.scope.statistics.Statistics;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class SpanTrackerImpl implements SpanTracker {
    public static final SpanTracker INSTANCE = new SpanTrackerImpl();
    private static final ScopeLogger LOGGER = ScopeLoggerResolver.INSTANCE.get();
    /**
     * Keyed by the context's string form: the context itself hashes its baggage, which can change
     * while the span runs.
     */
    private final ConcurrentMap<String, Span> unfinishedSpansMap;
    /**
     * Volatile, so a close on one thread is seen by registrations on other threads.
     */
    private volatile boolean trackerFinished = false;

    public SpanTrackerImpl() {
        unfinishedSpansMap = new ConcurrentHashMap<>();
    }

    protected ConcurrentMap<String, Span> getUnfinishedSpansMap() {
        return unfinishedSpansMap;
    }

    @Override
    public void registerStartedSpan(Span span) {
        if (trackerFinished) {
            Statistics.INSTANCE.registerTrackStartedSpanOutOfTime(span);
            LOGGER.warn("Span cannot be tracked as started. SpanTracker is finished. ");
            return;
        }
        // Keeps the first span for a given context string; a later one with the same key is
        // ignored.
        unfinishedSpansMap.putIfAbsent(span.context().toString(), span);
    }

    @Override
    public void registerFinishedSpan(final Span span) {
        // A span that still reports itself unfinished is removed even after close. Only finished
        // spans arriving late are rejected. Removing a key that is absent does nothing.
        if (!span.isUnfinished() && trackerFinished) {
            Statistics.INSTANCE.registerTrackFinishedSpanOutOfTime(span);
            LOGGER.warn("Span cannot be tracked as finished. SpanTracker is finished. ");
            return;
        }
        unfinishedSpansMap.remove(span.context().toString());
    }

    @Override
    public SpanTrackerData close() {
        // The values are copied into a new list, so later map changes do not alter the returned
        // data. Calling close again returns a fresh copy.
        this.trackerFinished = true;
        return new SpanTrackerData(new ArrayList<>(unfinishedSpansMap.values()));
    }
}
