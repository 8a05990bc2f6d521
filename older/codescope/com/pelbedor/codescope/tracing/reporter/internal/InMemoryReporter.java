/*
 * Keeps every reported span in a list in memory, guarded by the instance lock, and never sends
 * them anywhere.
 */
package com.pelbedor.codescope.tracing.reporter.internal;

import com.pelbedor.codescope.tracing.Span;
import com.pelbedor.codescope.tracing.reporter.Reporter;

import java.util.ArrayList;
import java.util.List;

public class InMemoryReporter implements Reporter {

    private final List<Span> spans;

    public InMemoryReporter() {
        spans = new ArrayList<>();
    }

    @Override
    public void report(Span span) {
        synchronized (this) {
            spans.add(span);
        }
    }

    /**
     * Returns the backing list itself, not a copy, so it reflects later report and clear calls.
     */
    public List<Span> getSpans() {
        synchronized (this) {
            return spans;
        }
    }

    public void clear() {
        synchronized (this) {
            spans.clear();
        }
    }

    @Override
    public void close() {
        // Do nothing;
    }
}
