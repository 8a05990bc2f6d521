package com.pelbedor.scope.reporter.internal;

import com.pelbedor.scope.Span;
import com.pelbedor.scope.reporter.Reporter;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps every reported span in memory until clear is called.
 */
public class InMemoryReporter implements Reporter {

    private final List<Span> spans;

    public InMemoryReporter() {
        this.spans = new ArrayList<>();
    }

    @Override
    public void report(Span span) {
        synchronized (this) {
            spans.add(span);
        }
    }

    public List<Span> getSpans() {
        synchronized (this) {
            // Returns the live list, not a copy; reading it happens outside this lock.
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
        // Do nothing
    }
}
