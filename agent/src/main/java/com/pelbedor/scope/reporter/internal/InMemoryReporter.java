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
            // A copy, so reading it outside this lock never meets a concurrent report or clear.
            return new ArrayList<>(spans);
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
