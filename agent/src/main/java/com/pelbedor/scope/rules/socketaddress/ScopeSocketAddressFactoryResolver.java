package com.pelbedor.scope.rules.socketaddress;

import com.pelbedor.scope.rules.socketaddress.factory.EmbeddedScopeSocketAddressFactory;
import com.pelbedor.scope.rules.socketaddress.factory.InetScopeSocketAddressFactory;
import com.pelbedor.scope.rules.socketaddress.factory.NoopScopeSocketAddressFactory;

import java.net.SocketAddress;
import java.util.HashMap;
import java.util.Map;

/**
 * Chooses a factory by the exact runtime class name of the address.
 */
public enum ScopeSocketAddressFactoryResolver {
    INSTANCE;

    private final Map<String, ScopeSocketAddressFactory> factoriesByClass;

    ScopeSocketAddressFactoryResolver() {
        this.factoriesByClass = new HashMap<String, ScopeSocketAddressFactory>();
        // Keys are class names, not Class objects, so the Netty type need not be on the classpath
        // to register it.
        this.factoriesByClass.put("java.net.InetSocketAddress", InetScopeSocketAddressFactory.INSTANCE);
        this.factoriesByClass.put("io.netty.channel.embedded.EmbeddedSocketAddress", EmbeddedScopeSocketAddressFactory.INSTANCE);
    }

    public ScopeSocketAddressFactory resolve(SocketAddress socketAddress) {
        // Exact name lookup: a subclass of InetSocketAddress does not match and falls through to
        // the no-op factory, as does a null address, which that factory turns into the empty one.
        final ScopeSocketAddressFactory scopeSocketAddressFactory = socketAddress != null ? factoriesByClass.get(socketAddress.getClass().getName()) : null;
        return scopeSocketAddressFactory != null ? scopeSocketAddressFactory : NoopScopeSocketAddressFactory.INSTANCE;
    }
}
