/*
 * Accepts every ScopeData and discards it, reporting success; close has nothing to release.
 */
package com.pelbedor.scope.sender.internal;

import com.pelbedor.scope.reporter.internal.remote.model.ScopeData;
import com.pelbedor.scope.sender.Sender;

public class NoopSender implements Sender {

    @Override
    public boolean send(ScopeData scopeData) {
        return true;
    }

    @Override
    public void close() {

    }
}
