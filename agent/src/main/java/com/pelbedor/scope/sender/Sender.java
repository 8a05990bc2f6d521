package com.pelbedor.scope.sender;

import com.pelbedor.scope.exceptions.SenderException;
import com.pelbedor.scope.reporter.internal.remote.model.ScopeData;

/**
 * Contract for delivering one ScopeData; the implementations return true or throw
 * SenderException.
 */
public interface Sender {
    boolean send(ScopeData scopeData) throws SenderException;
    void close();
}
