/*
 * Accepts spans through report and is shut down through close.
 */
package com.pelbedor.scope.reporter;

import com.pelbedor.scope.Span;

public interface Reporter {

    void report(Span span);

    void close();

}
