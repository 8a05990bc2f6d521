/*
 * Fallback factory for address types with no dedicated factory: every call, null or not, yields
 * ScopeSocketAddress.EMPTY, so callers get no peer details.
 */
package com.pelbedor.scope.rules.socketaddress.factory;

import com.pelbedor.scope.rules.socketaddress.ScopeSocketAddress;

import java.net.SocketAddress;

public class NoopScopeSocketAddressFactory extends AbstractScopeSocketAddressFactory {
    public static final NoopScopeSocketAddressFactory INSTANCE = new NoopScopeSocketAddressFactory();

    @Override
    protected ScopeSocketAddress create0(SocketAddress socketAddress) {
        return ScopeSocketAddress.EMPTY;
    }
}
