package com.pelbedor.scope.settings;

import com.pelbedor.scope.logger.ScopeLoggerLevel;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the settings from environment variables once. It must not log: Statistics reads the
 * settings while it is being built, before the logger can register with it.
 */
public enum ScopeSettingsResolver {
    INSTANCE;

    /**
     * Volatile is what makes the double-checked locking in get() work: without it, another thread
     * could see the reference before the ScopeSettings it points to is fully built.
     */
    private volatile ScopeSettings settings;

    public ScopeSettings get() {
        // Once settings is set, calls skip the lock. The environment is read once, so later
        // changes to it are never seen.
        if (settings == null) {
            synchronized (this) {
                if (settings == null) {
                    settings = new ScopeSettings(readSettings(System.getenv()));
                }
            }
        }
        return settings;
    }

    /**
     * The result always holds all twelve keys. String values are kept as given, untrimmed, and are
     * null when the variable is unset. The environment comes in as a parameter, so any map can be
     * passed.
     */
    static Map<String, Object> readSettings(final Map<String, String> env) {
        final Map<String, Object> settings = new HashMap<>();
        settings.put("SCOPE_DSN", env.get("SCOPE_DSN"));
        settings.put("SCOPE_BRANCH", env.get("SCOPE_BRANCH"));
        settings.put("SCOPE_TRACER_GLOBAL", getBoolean(env, "SCOPE_TRACER_GLOBAL", false));
        settings.put("SCOPE_INSTRUMENTATION_ENABLED", getBoolean(env, "SCOPE_INSTRUMENTATION_ENABLED", true));
        settings.put("SCOPE_TESTING_MODE", getBoolean(env, "SCOPE_TESTING_MODE", false));
        settings.put("SCOPE_CODE_PATH_ENABLED", getBoolean(env, "SCOPE_CODE_PATH_ENABLED", false));
        settings.put("SCOPE_INSTRUMENTATION_HTTP_PAYLOADS", getBoolean(env, "SCOPE_INSTRUMENTATION_HTTP_PAYLOADS", false));
        settings.put("SCOPE_INSTRUMENTATION_HTTP_STACKTRACE", getBoolean(env, "SCOPE_INSTRUMENTATION_HTTP_STACKTRACE", false));
        settings.put("SCOPE_INSTRUMENTATION_DB_STACKTRACE", getBoolean(env, "SCOPE_INSTRUMENTATION_DB_STACKTRACE", false));
        settings.put("SCOPE_INSTRUMENTATION_DB_STATEMENT_VALUES", getBoolean(env, "SCOPE_INSTRUMENTATION_DB_STATEMENT_VALUES", false));
        settings.put("SCOPE_RUNNER_ENABLED", getBoolean(env, "SCOPE_RUNNER_ENABLED", false));
        settings.put("SCOPE_LOGGER_LEVEL", getLoggerLevel(env.get("SCOPE_LOGGER_LEVEL")));
        // Read-only view, so callers cannot add or change entries through it.
        return Collections.unmodifiableMap(settings);
    }

    private static Boolean getBoolean(final Map<String, String> env, final String key, final boolean defaultValue) {
        final String value = env.get(key);
        // After trimming, anything but "true" (in any case) gives false, not the default: "yes" or
        // "1" give false, while an unset variable gives the default.
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }

    /**
     * An unknown level name gives null, as an unset variable does.
     */
    private static ScopeLoggerLevel getLoggerLevel(final String value) {
        if (value == null) {
            return null;
        }
        try {
            // Trimming and upper-casing let " trace " match TRACE.
            return ScopeLoggerLevel.valueOf(value.trim().toUpperCase());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
