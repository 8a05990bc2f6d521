/*
 * Key names for agent, JVM, platform, repository and CI metadata; each constant has a same-named
 * counterpart in MetadataValues.
 */
package com.pelbedor.codescope.tracing.utils;

public class MetadataKeys {
    public static final String AGENT_ID = "agent.id";
    public static final String AGENT_VERSION = "agent.version";
    /**
     * The key text uses an underscore (java.class_path), which differs from the JVM property name
     * java.class.path.
     */
    public static final String JAVA_CLASS_PATH = "java.class_path";
    public static final String JAVA_HOME = "java.home";
    public static final String JAVA_VENDOR = "java.vendor";
    public static final String JAVA_VERSION = "java.version";
    public static final String JAVA_VM_ARGUMENTS = "java.vm_args";
    public static final String JAVA_MAIN_CLASS = "java.main_class";
    public static final String PLATFORM_NAME = "platform.name";
    public static final String PLATFORM_VERSION = "platform.version";
    public static final String ARCHITECTURE = "architecture";
    /**
     * Keys do not always follow the constant name: this one is incontainer, and CI_IN_CI maps to
     * ci.in_ci.
     */
    public static final String RUNNING_IN_CONTAINER = "incontainer";
    public static final String HOSTNAME = "hostname";
    public static final String SERVICE = "service";
    public static final String REPOSITORY = "repository";
    public static final String COMMIT = "commit";
    public static final String SOURCE_ROOT = "source.root";
    public static final String CI_IN_CI = "ci.in_ci";
    public static final String CI_PROVIDER = "ci.provider";
    public static final String CI_BUILD_ID = "ci.build_id";
    public static final String CI_BUILD_NUMBER = "ci.build_number";
    public static final String CI_BUILD_URL = "ci.build_url";

    /**
     * The private constructor keeps this constants-only class from being instantiated.
     */
    private MetadataKeys() {
    }
}
