/*
 * Attaches a Java agent to a forked-JVM task: applyTo copies the checked path into the shared
 * ScopeAgentJar, registers a "scope" extension on the task holding that jar, and adds its
 * -javaagent argument to the task's JVM args.
 */
package com.pelbedor.scope.gradle;

import java.util.Collections;

import org.gradle.api.GradleException;
import org.gradle.api.Task;
import org.gradle.api.logging.Logger;
import org.gradle.api.logging.Logging;
import org.gradle.process.JavaForkOptions;

public class ScopeGradleExtension {
    public static final String TASK_EXTENSION_NAME = "scope";

    private static final Logger LOGGER = Logging.getLogger(ScopeGradleExtension.class);

    private String agentPath;

    private final ScopeAgentJar agent;

    public ScopeGradleExtension(ScopeAgentJar agent) {
        this.agent = agent;
    }

    public String getAgentPath() {
        return agentPath;
    }

    public void setAgentPath(String path) {
        agentPath = path;
    }

    /**
     * Fails the build with a GradleException, before touching the task, unless a non-empty path
     * was set first.
     */
    public <T extends Task & JavaForkOptions> void applyTo(T task) {
        if (getAgentPath() == null || getAgentPath().isEmpty())
            throw new GradleException("Scope Agent path is null or empty.");
        LOGGER.debug("Applying Scope Java agent " + getAgentPath() + " to " + task.getName());
        agent.setAgentPath(getAgentPath());
        ScopeTaskExtension taskExtension = task.getExtensions().create(TASK_EXTENSION_NAME,
                ScopeTaskExtension.class, agent);
        // For path /x/agent.jar this adds -javaagent:/x/agent.jar.
        task.jvmArgs(Collections.singletonList(taskExtension.getAsJvmArgs()));
    }
}
