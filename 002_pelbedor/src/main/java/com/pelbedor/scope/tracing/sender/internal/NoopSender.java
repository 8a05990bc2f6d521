package com.pelbedor.scope.tracing.sender.internal;

import com.pelbedor.scope.tracing.reporter.internal.remote.model.ScopeData;
import com.pelbedor.scope.tracing.sender.Sender;

/**
 * Discards every ScopeData and always reports success.
 */
public class NoopSender implements Sender {

    @Override
    public boolean send(ScopeData span) {
        return true;
    }

    @Override
    public void close() {

    }
}
