/*
 * A shared singleton ScopeControlManager that reports nothing: it returns the immutable empty map,
 * so callers cannot add control entries, and it ignores refused batches.
 */
package com.pelbedor.scope.reporter.internal.remote.control;

import com.pelbedor.scope.reporter.internal.remote.ScopeControlManager;

import java.util.Collections;
import java.util.Map;

/**
 * Sends an empty control map and ignores ingest errors.
 */
public enum NoopScopeControlManager implements ScopeControlManager {
    INSTANCE;

    @Override
    public Map<String, Object> getControlData() {
        return Collections.emptyMap();
    }

    @Override
    public void markIngestError() {
    }
}
