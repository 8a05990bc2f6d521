/*
 * Discards every span and does nothing on close; reporting through it has no effect.
 */
package com.pelbedor.codescope.tracing.reporter.internal;

import com.pelbedor.codescope.tracing.Span;
import com.pelbedor.codescope.tracing.reporter.Reporter;

public class NoopReporter implements Reporter {
    @Override
    public void report(Span span) {
        // Do nothing
    }

    @Override
    public void close() {
        // Do nothing
    }
}
