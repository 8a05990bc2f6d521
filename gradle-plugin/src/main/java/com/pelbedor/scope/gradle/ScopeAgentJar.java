/*
 * Holds the agent path that applyTo sets and getAsJvmArgs later reads.
 */
package com.pelbedor.scope.gradle;

public class ScopeAgentJar {
    private String agentPath;

    public String getPath() {
        return agentPath;
    }

    public void setAgentPath(String path) {
        agentPath = path;
    }
}
