package com.pelbedor.scope.reporter.internal.remote;

import com.pelbedor.scope.Span;
import com.pelbedor.scope.reporter.internal.remote.model.ScopeData;
import com.pelbedor.scope.reporter.internal.remote.model.ScopeEvent;
import com.pelbedor.scope.reporter.internal.remote.model.ScopeSpan;

import java.util.List;
import java.util.Map;

/**
 * Converts tracer spans into the objects sent to the remote reporter: one span record, its log
 * events, and a batch wrapping both.
 */
public interface ScopeObjectFactory {

    /**
     * Creates a new {@link ScopeSpan} from a {@link Span}
     */
    ScopeSpan createScopeSpan(Span span);

    /**
     * Creates a list of {@link ScopeEvent} from a {@link Span}
     */
    List<ScopeEvent> createScopeEvents(Span span);

    /**
     * Creates a {@link ScopeData} from the control and metadata maps, a list of {@link ScopeSpan}
     * and a list of {@link ScopeEvent}
     */
    ScopeData createScopeData(Map<String, Object> control, Map<String, Object> metadata,
                              List<ScopeSpan> scopeSpans, List<ScopeEvent> scopeEvents);

    /**
     * Creates the control map sent with every batch from the control manager's data
     */
    Map<String, Object> createScopeControl(Map<String, Object> controlData);

    /**
     * Creates the metadata map that describes the agent and its environment
     */
    Map<String, Object> createScopeMetadata();
}
