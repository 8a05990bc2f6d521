/*
 * Builds a ScopeSocketAddress from an InetSocketAddress; the resolver routes only that exact class
 * here, which keeps the cast valid.
 */
package com.pelbedor.scope.rules.socketaddress.factory;

import com.pelbedor.scope.rules.socketaddress.ScopeSocketAddress;

import java.net.Inet4Address;
import java.net.InetSocketAddress;
import java.net.SocketAddress;

public class InetScopeSocketAddressFactory extends AbstractScopeSocketAddressFactory {
    public static final InetScopeSocketAddressFactory INSTANCE = new InetScopeSocketAddressFactory();

    @Override
    public ScopeSocketAddress create0(SocketAddress socketAddress) {
        InetSocketAddress inetSocketAddress = (InetSocketAddress) socketAddress;
        // IPv4 text is set only for an Inet4Address; an IPv6 address or an unresolved one, where
        // getAddress is null, gives null.
        final String ipv4 = inetSocketAddress.getAddress() instanceof Inet4Address ? ((Inet4Address) inetSocketAddress.getAddress()).getHostAddress() : null;
        // getHostName may trigger a reverse lookup; for host "example" and port 443, peerAddress
        // becomes "example:443".
        return new ScopeSocketAddress(inetSocketAddress.getHostName(), ipv4, String.format("%s:%s", inetSocketAddress.getHostName(), String.valueOf(inetSocketAddress.getPort())), inetSocketAddress.getPort());
    }
}
