package com.pelbedor.scope.rules.socketaddress.factory;

import com.pelbedor.scope.rules.socketaddress.ScopeSocketAddress;

import java.net.SocketAddress;

/**
 * For Netty's embedded (in-memory) channel addresses, which have no host or port: only their text
 * is kept as the address.
 */
public class EmbeddedScopeSocketAddressFactory extends AbstractScopeSocketAddressFactory {
    /**
     * A stateless shared instance.
     */
    public static final EmbeddedScopeSocketAddressFactory INSTANCE = new EmbeddedScopeSocketAddressFactory();

    /**
     * Only the third field is set, from the address's toString; the other three stay null.
     */
    @Override
    protected ScopeSocketAddress create0(SocketAddress socketAddress) {
        return new ScopeSocketAddress(null, null, socketAddress.toString(), null);
    }
}
