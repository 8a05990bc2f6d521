/*
 * Discards every reported span and does nothing on close, so using it records and sends nothing.
 */
package com.pelbedor.scope.reporter.internal;

import com.pelbedor.scope.Span;
import com.pelbedor.scope.reporter.Reporter;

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
