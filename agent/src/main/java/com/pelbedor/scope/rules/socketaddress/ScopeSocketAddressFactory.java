/*
 * Contract for turning a java.net.SocketAddress into a ScopeSocketAddress.
 */
package com.pelbedor.scope.rules.socketaddress;

import java.net.SocketAddress;

public interface ScopeSocketAddressFactory {
    ScopeSocketAddress create(SocketAddress socketAddress);
}
