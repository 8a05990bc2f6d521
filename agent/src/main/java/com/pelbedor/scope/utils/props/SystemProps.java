/*
 * Captures JVM, host and agent facts into public constants once, when the class initializes.
 * Fields initialize top to bottom, so each helper runs once, in that order, on whichever thread
 * first touches the class. The hostname and container helpers catch their lookup failure and
 * return a fallback ("unknown", false) instead of throwing.
 */
package com.pelbedor.scope.utils.props;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.UUID;

public class SystemProps {
    public static final String USER_DIR = System.getProperty("user.dir");
    /**
     * A fresh random UUID is made each time the class is loaded, so two JVMs or two class loaders
     * report different ids.
     */
    public static final String AGENT_ID = UUID.randomUUID().toString();
    public static final String AGENT_VERSION = getAgentVersion();
    public static final String JAVA_HOME = System.getProperty("java.home");
    public static final String JAVA_CLASS_PATH = System.getProperty("java.class.path");
    public static final String JAVA_VENDOR = System.getProperty("java.vendor");
    public static final String JAVA_VERSION = System.getProperty("java.version");
    public static final String JAVA_VM_ARGUMENTS = getVMArguments();
    public static final String JAVA_MAIN_CLASS = getMainClass();
    public static final String PLATFORM_NAME = System.getProperty("os.name");
    public static final String PLATFORM_VERSION = System.getProperty("os.version");
    public static final String ARCHITECTURE = System.getProperty("os.arch");
    public static final boolean RUNNING_IN_CONTAINER = isRunningInContainer();
    public static final String HOSTNAME = getHostname();

    private static String getAgentVersion() {
        // Reads the Implementation-Version entry from the manifest of the jar holding this
        // package; the result is null when no such entry is available.
        return SystemProps.class.getPackage().getImplementationVersion();
    }

    private static String getMainClass() {
        final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // The last element is the bottom frame of the current thread. It names the main class only
        // when this class is first initialized on the main thread; on any other thread it names
        // that thread's entry point.
        final StackTraceElement main = stackTrace[stackTrace.length - 1];
        return main.getClassName();
    }

    private static String getVMArguments() {
        final RuntimeMXBean runtimeMxBean = ManagementFactory.getRuntimeMXBean();
        final List<String> vmArguments = runtimeMxBean.getInputArguments();
        // List.toString joins the arguments as "[-Xmx512m, -Dfoo=bar]", or gives "[]" when there
        // are none.
        return vmArguments.toString();
    }

    private static String getHostname() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException ex) {
            return "unknown";
        }
    }

    private static boolean isRunningInContainer() {
        try {
            // /proc/1/cgroup lists the control groups of process 1, and a path containing /docker
            // or /lxc marks a container. Where the file does not exist, such as on non-Linux
            // systems, the read throws and the result is false.
            final List<String> lines =
                    Files.readAllLines(Paths.get("/proc/1/cgroup"), Charset.defaultCharset());
            for (final String line : lines) {
                if (line.contains("/docker") || line.contains("/lxc")) {
                    return true;
                }
            }
        } catch (final IOException e) {
            // cgroup file not readable: treat as not in a container
        }
        return false;
    }
}
