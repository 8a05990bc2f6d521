/*
 * Base factory that answers a null address with ScopeSocketAddress.EMPTY itself, so subclasses
 * only implement create0.
 */
package com.pelbedor.scope.rules.socketaddress.factory;

import com.pelbedor.scope.rules.socketaddress.ScopeSocketAddress;
import com.pelbedor.scope.rules.socketaddress.ScopeSocketAddressFactory;

import java.net.SocketAddress;

public abstract class AbstractScopeSocketAddressFactory implements ScopeSocketAddressFactory {
    @Override
    public ScopeSocketAddress create(SocketAddress socketAddress) {
        if (socketAddress == null) {
            return ScopeSocketAddress.EMPTY;
        }
        return create0(socketAddress);
    }

    /**
     * Receives only non-null addresses, because create filters null first.
     */
    protected abstract ScopeSocketAddress create0(SocketAddress socketAddress);
}
