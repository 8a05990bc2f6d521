package com.pelbedor.scope.tracing.reporter.internal;

import com.pelbedor.scope.tracing.Span;
import com.pelbedor.scope.tracing.reporter.Reporter;

/**
 * Discards every reported span; close has nothing to release.
 */
public class NoopReporter implements Reporter {

    @Override
    public void report(Span span) {
        //Do nothing
    }

    @Override
    public void close() {
        // Do nothing
    }
}
