package com.pelbedor.scope.tracing.reporter;

import com.pelbedor.scope.tracing.Span;

/**
 * Receives spans to report; close ends the reporter's use.
 */
public interface Reporter {

    void report(Span span);

    void close();

}
