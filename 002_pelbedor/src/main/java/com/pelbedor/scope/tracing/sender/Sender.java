package com.pelbedor.scope.tracing.sender;

import com.pelbedor.scope.tracing.exceptions.SenderException;
import com.pelbedor.scope.tracing.reporter.internal.remote.model.ScopeData;

/**
 * Contract for delivering one ScopeData; shown implementations return true or throw
 * SenderException.
 */
public interface Sender {
    boolean send(ScopeData span) throws SenderException;
    void close();
}
