/*
 * Relative request paths for the agent's ingest and configuration API calls.
 */
package com.pelbedor.scope.utils;

public class Endpoints {
    public static final String API_AGENT_INGEST = "/api/agent/ingest";
    public static final String API_AGENT_CONFIG = "/api/agent/config";
}
