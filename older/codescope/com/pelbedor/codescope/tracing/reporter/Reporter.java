/*
 * Accepts finished spans one by one; close releases its resources.
 */
package com.pelbedor.codescope.tracing.reporter;

import com.pelbedor.codescope.tracing.Span;

public interface Reporter {
    void report(Span span);
    void close();
}
