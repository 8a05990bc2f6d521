/*
 * Registers a "scope" extension holding a new ScopeAgentJar, then, once the build script has been
 * evaluated, passes every Test task to that extension.
 */
package com.pelbedor.scope.gradle;

import org.gradle.api.Plugin;
import org.gradle.api.Project;
import org.gradle.api.internal.project.ProjectInternal;
import org.gradle.api.tasks.testing.Test;

public class ScopeGradlePlugin implements Plugin<ProjectInternal> {

    private static final String PLUGIN_EXTENSION_NAME = "scope";

    /**
     * Set by apply and read by applyToDefaultTasks, so apply must run first.
     */
    private Project project;

    @Override
    public void apply(ProjectInternal project) {
        this.project = project;

        ScopeAgentJar agent = new ScopeAgentJar();

        ScopeGradleExtension extension = project
                .getExtensions()
                .create(PLUGIN_EXTENSION_NAME, ScopeGradleExtension.class, agent);

        applyToDefaultTasks(extension);
    }

    /**
     * withType(Test.class).all acts on Test tasks already present and also on any that are added
     * later.
     */
    private void applyToDefaultTasks(final ScopeGradleExtension extension) {
        // After evaluation, so that the build script's scope { agentPath = ... } has been read.
        project.afterEvaluate(p -> p.getTasks().withType(Test.class).all(extension::applyTo));
    }
}
