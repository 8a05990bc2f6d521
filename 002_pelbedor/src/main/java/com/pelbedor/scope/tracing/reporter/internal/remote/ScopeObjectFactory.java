package com.pelbedor.scope.tracing.reporter.internal.remote;

import com.pelbedor.scope.tracing.Span;
import com.pelbedor.scope.tracing.reporter.internal.remote.model.ScopeData;
import com.pelbedor.scope.tracing.reporter.internal.remote.model.ScopeEvent;
import com.pelbedor.scope.tracing.reporter.internal.remote.model.ScopeSpan;

import java.util.List;

/**
 * Converts tracer spans into the objects sent to the remote reporter: one span record, its log
 * events, and a batch wrapping both.
 */
public interface ScopeObjectFactory {

    /**
     * Creates a new {@link ScopeSpan} from a {@link Span}
     */
    ScopeSpan createScopeSpan(Span data);

    /**
     * Creates a list of {@link ScopeEvent} from a {@link Span}
     */
    List<ScopeEvent> createScopeEvents(Span data);

    /**
     * Creates a {@link ScopeData} from a list of {@link ScopeSpan} and a list of {@link ScopeEvent}
     */
    ScopeData createScopeData(List<ScopeSpan> scopeSpans, List<ScopeEvent> scopeEvents);
}
