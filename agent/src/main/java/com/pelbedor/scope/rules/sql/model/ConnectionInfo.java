/*
 * Immutable set of seven connection details, each of which may be null. A ConnectionInfoProvider
 * fills it, mostly from the driver's DatabaseMetaData, and it is read back only through getters.
 */
package com.pelbedor.scope.rules.sql.model;

/**
 * What a JDBC span tells of the connection it runs on.
 */
public class ConnectionInfo {
    /**
     * Given for connections no provider knows; such connections are not traced.
     */
    public static final ConnectionInfo EMPTY = new ConnectionInfo(null, null, null, null, null, null, null);

    private final String url;
    /**
     * Not always taken from the metadata: the MySQL provider reads it from the connection itself
     * through getUser.
     */
    private final String userName;
    private final String productName;
    private final String productVersion;
    private final String driverName;
    private final String driverVersion;
    /**
     * A fixed name chosen by each provider, such as "h2" or "mysql", rather than a value read from
     * the driver.
     */
    private final String peerService;

    public ConnectionInfo(String url, String userName, String productName, String productVersion,
                          String driverName, String driverVersion, String peerService) {
        // The constructor checks nothing, so any null argument stays null and its getter returns
        // null, as in EMPTY.
        this.url = url;
        this.userName = userName;
        this.productName = productName;
        this.productVersion = productVersion;
        this.driverName = driverName;
        this.driverVersion = driverVersion;
        this.peerService = peerService;
    }

    public String getUrl() {
        return url;
    }

    public String getUserName() {
        return userName;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductVersion() {
        return productVersion;
    }

    public String getDriverName() {
        return driverName;
    }

    public String getDriverVersion() {
        return driverVersion;
    }

    public String getPeerService() {
        return peerService;
    }
}
