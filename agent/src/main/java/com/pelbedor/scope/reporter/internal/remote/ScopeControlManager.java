package com.pelbedor.scope.reporter.internal.remote;

import java.util.Map;

/**
 * Supplies the control data sent with every batch and learns of batches the backend refused.
 */
public interface ScopeControlManager {

    Map<String, Object> getControlData();

    /**
     * Called from a sender thread after each send that returns false.
     */
    void markIngestError();
}
