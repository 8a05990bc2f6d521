package com.pelbedor.scope.settings;

import com.pelbedor.scope.logger.ScopeLogger;

import java.util.Map;
import java.util.TreeMap;

/**
 * Agent settings by key, as ScopeSettingsResolver reads them from the environment. Every Boolean
 * setting holds a non-null value, since callers unbox it.
 */
public class ScopeSettings {

    private static final String SCOPE_DSN = "SCOPE_DSN";

    private final Map<String, Object> settings;

    public ScopeSettings(final Map<String, Object> settings) {
        // Kept as passed, not copied, so later changes to the map show through.
        this.settings = settings;
    }

    public Object getSetting(final String key) {
        return settings.get(key);
    }

    /**
     * One line per key, sorted; the DSN carries the API key, so only whether it is set is shown.
     */
    public void printSettings(final ScopeLogger logger) {
        // Copying into a TreeMap sorts the lines by key; a null key would throw here.
        for (Map.Entry<String, Object> entry : new TreeMap<>(settings).entrySet()) {
            final Object value = SCOPE_DSN.equals(entry.getKey()) && entry.getValue() != null
                    ? "<hidden>"
                    : entry.getValue();
            logger.info("--- " + entry.getKey() + ": " + value);
        }
    }
}
