/*
 * Gathers metadata values from SystemProps and EnvironmentProps into constants named to match
 * MetadataKeys. Each source field is copied once, when this class initializes, so later changes to
 * a source are not seen here.
 */
package com.pelbedor.codescope.tracing.utils;

public class MetadataValues {
    public static final String AGENT_ID = SystemProps.AGENT_ID;
    public static final String AGENT_VERSION = SystemProps.AGENT_VERSION;
    public static final String JAVA_CLASS_PATH = SystemProps.JAVA_CLASS_PATH;
    public static final String JAVA_HOME = SystemProps.JAVA_HOME;
    public static final String JAVA_VENDOR = SystemProps.JAVA_VENDOR;
    public static final String JAVA_VERSION = SystemProps.JAVA_VERSION;
    public static final String JAVA_VM_ARGUMENTS = SystemProps.JAVA_VM_ARGUMENTS;
    public static final String JAVA_MAIN_CLASS = SystemProps.JAVA_MAIN_CLASS;
    public static final String PLATFORM_NAME = SystemProps.PLATFORM_NAME;
    public static final String PLATFORM_VERSION = SystemProps.PLATFORM_VERSION;
    public static final String ARCHITECTURE = SystemProps.ARCHITECTURE;
    public static final boolean RUNNING_IN_CONTAINER = SystemProps.RUNNING_IN_CONTAINER;
    public static final String HOSTNAME = SystemProps.HOSTNAME;
    public static final String SERVICE = EnvironmentProps.SERVICE;
    public static final String REPOSITORY = EnvironmentProps.REPOSITORY;
    public static final String COMMIT = EnvironmentProps.COMMIT;
    public static final String SOURCE_ROOT = EnvironmentProps.SOURCE_ROOT;
    /**
     * Named CI_IN_CI here but read from EnvironmentProps.CI_IS_CI. When no CI provider was
     * detected, it is false and the four CI strings below are null.
     */
    public static final boolean CI_IN_CI = EnvironmentProps.CI_IS_CI;
    public static final String CI_PROVIDER = EnvironmentProps.CI_PROVIDER;
    public static final String CI_BUILD_ID = EnvironmentProps.CI_BUILD_ID;
    public static final String CI_BUILD_NUMBER = EnvironmentProps.CI_BUILD_NUMBER;
    public static final String CI_BUILD_URL = EnvironmentProps.CI_BUILD_URL;
}
