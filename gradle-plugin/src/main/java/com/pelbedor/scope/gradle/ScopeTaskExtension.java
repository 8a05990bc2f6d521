/*
 * Turns the agent jar's path into one JVM argument, so path a.jar gives -javaagent:a.jar.
 */
package com.pelbedor.scope.gradle;

public class ScopeTaskExtension {
    private final ScopeAgentJar agent;

    public ScopeTaskExtension(ScopeAgentJar agent) {
        this.agent = agent;
    }

    public String getAsJvmArgs() {
        try {
            return "-javaagent:" + agent.getPath();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }
}
