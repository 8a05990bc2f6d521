/*
 * Immutable value holding a peer's hostname, IPv4 text, host:port address and port, which the
 * factories build from a java.net.SocketAddress. The port is stored as text, and a missing port
 * becomes an empty string. So EMPTY has null in the other three fields but "" as its port.
 * Equality and hashing cover all four fields through the commons-lang builders, so two instances
 * match only when every field matches.
 */
package com.pelbedor.scope.rules.socketaddress;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

public class ScopeSocketAddress {
    /**
     * Shared result for null or unsupported addresses; its getPeerPort returns "" rather than
     * null.
     */
    public static final ScopeSocketAddress EMPTY = new ScopeSocketAddress(null, null, null, null);

    private final String peerHostname, peerIpv4, peerAddress, peerPort;

    public ScopeSocketAddress(String peerHostname, String peerIpv4, String peerAddress, Integer peerPort) {
        this.peerHostname = peerHostname;
        this.peerIpv4 = peerIpv4;
        this.peerAddress = peerAddress;
        // For example, port 8080 is stored as "8080", and null is stored as "", so getPeerPort
        // never returns null.
        this.peerPort = peerPort != null ? String.valueOf(peerPort) : "";
    }

    public String getPeerHostname() {
        return peerHostname;
    }

    public String getPeerIpv4() {
        return peerIpv4;
    }

    public String getPeerAddress() {
        return peerAddress;
    }

    public String getPeerPort() {
        return peerPort;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ScopeSocketAddress that = (ScopeSocketAddress) o;
        return new EqualsBuilder()
                .append(peerPort, that.peerPort)
                .append(peerHostname, that.peerHostname)
                .append(peerIpv4, that.peerIpv4)
                .append(peerAddress, that.peerAddress)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so equal instances hash alike; HashCodeBuilder
        // needs odd seeds such as 17 and 37.
        return new HashCodeBuilder(17, 37)
                .append(peerHostname)
                .append(peerIpv4)
                .append(peerAddress)
                .append(peerPort)
                .toHashCode();
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("peerHostname", peerHostname)
                .append("peerIpv4", peerIpv4)
                .append("peerAddress", peerAddress)
                .append("peerPort", peerPort)
                .toString();
    }
}
