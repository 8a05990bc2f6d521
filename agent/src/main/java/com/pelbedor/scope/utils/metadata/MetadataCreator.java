package com.pelbedor.scope.utils.metadata;

import com.pelbedor.scope.settings.ScopeSettings;
import com.pelbedor.scope.utils.GitUtils;
import com.pelbedor.scope.utils.StringUtils;
import com.pelbedor.scope.utils.props.EnvironmentProps;
import com.pelbedor.scope.utils.props.SystemProps;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Describes the agent, its JVM and host, the repository and the CI build: sent to the config
 * endpoint and with the first batches to the ingest endpoint.
 */
public enum MetadataCreator {
    INSTANCE;

    /**
     * Builds a new map on every call. The result is read-only, so a caller that needs more keys
     * must copy it.
     */
    public Map<String, Object> createMetadata(final ScopeSettings settings) {

        // HashMap accepts null values, so an unset value such as ci.build_id still appears as a
        // key mapped to null.
        final Map<String, Object> metadata = new HashMap<>();

        // agent
        metadata.put("agent.id", SystemProps.AGENT_ID);
        metadata.put("agent.version", SystemProps.AGENT_VERSION);
        metadata.put("agent.type", "java");

        // java
        metadata.put("java.class_path", SystemProps.JAVA_CLASS_PATH);
        metadata.put("java.home", SystemProps.JAVA_HOME);
        metadata.put("java.vendor", SystemProps.JAVA_VENDOR);
        metadata.put("java.version", SystemProps.JAVA_VERSION);
        // This is the list's text, such as "[-ea]", not a list.
        metadata.put("java.vm_args", SystemProps.JAVA_VM_ARGUMENTS);
        metadata.put("java.main_class", SystemProps.JAVA_MAIN_CLASS);

        metadata.put("platform.name", SystemProps.PLATFORM_NAME);
        metadata.put("platform.version", SystemProps.PLATFORM_VERSION);

        metadata.put("architecture", SystemProps.ARCHITECTURE);
        // The boolean is boxed into the map, not turned into a string.
        metadata.put("incontainer", SystemProps.RUNNING_IN_CONTAINER);

        metadata.put("hostname", SystemProps.HOSTNAME);

        metadata.put("service", EnvironmentProps.SERVICE);
        metadata.put("repository", EnvironmentProps.REPOSITORY);
        metadata.put("commit", EnvironmentProps.COMMIT);
        // SCOPE_BRANCH wins over the branch checked out in the local repository.
        final String branch = (String) settings.getSetting("SCOPE_BRANCH");
        metadata.put("branch", StringUtils.isNotEmpty(branch) ? GitUtils.INSTANCE.removeRefs(branch) : GitUtils.INSTANCE.getBranch());
        metadata.put("source.root", EnvironmentProps.SOURCE_ROOT);
        // The branch and the diff are asked of GitUtils on every call. The SystemProps and
        // EnvironmentProps values are fixed once their classes load.
        metadata.put("diff", GitUtils.INSTANCE.getDiff());

        metadata.put("ci.in_ci", EnvironmentProps.CI_IS_CI);
        metadata.put("ci.provider", EnvironmentProps.CI_PROVIDER);
        metadata.put("ci.build_id", EnvironmentProps.CI_BUILD_ID);
        metadata.put("ci.build_number", EnvironmentProps.CI_BUILD_NUMBER);
        metadata.put("ci.build_url", EnvironmentProps.CI_BUILD_URL);

        return Collections.unmodifiableMap(metadata);
    }
}
