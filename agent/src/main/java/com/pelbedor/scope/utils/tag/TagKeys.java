/*
 * String keys for span tags, grouped by nested class: general span keys at the top, then network,
 * database and test keys.
 */
package com.pelbedor.scope.utils.tag;

public class TagKeys {
    public static final String SPAN_KIND = "span.kind";
    public static final String ERROR = "error";
    public static final String COMPONENT = "component";

    /**
     * Keys for the HTTP request and peer endpoint details of a network call.
     */
    public static class Network {
        public static final String HTTP_URL = "http.url";
        public static final String HTTP_METHOD = "http.method";
        public static final String PEER_HOSTNAME = "peer.hostname";
        public static final String PEER_IPV4 = "peer.ipv4";
        public static final String PEER_PORT = "peer.port";
        public static final String PEER_SERVICE = "peer.service";
    }

    /**
     * Keys describing a database call: its type, user, instance and statement text.
     */
    public static class DB {
        public static final String DB_TYPE = "db.type";
        public static final String DB_USER = "db.user";
        public static final String DB_INSTANCE = "db.instance";
        public static final String DB_STATEMENT = "db.statement";
    }

    /**
     * Keys for test spans: name, suite, framework and outcome status.
     */
    public static class Test {
        public static final String TEST_NAME = "test.name";
        public static final String TEST_SUITE = "test.suite";
        public static final String TEST_FRAMEWORK = "test.framework";
        public static final String TEST_STATUS = "test.status";
    }
}
