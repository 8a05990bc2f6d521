/*
 * Builds a read-only field map for one log event, holding a fixed event tag, the level name and
 * the message text.
 */
package com.pelbedor.codescope.tracing.log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class LogTrace {

    private final Map<String, String> logFields;

    public LogTrace(String message) {
        this(LogLevel.NOTSET, message);
    }

    public LogTrace(LogLevel logLevel, String message) {
        Map<String, String> fields = new HashMap<>();
        fields.put("event", "log");
        // A null level falls back to NOTSET, so log.level always holds an enum name.
        fields.put("log.level", (logLevel != null ? logLevel : LogLevel.NOTSET).name());
        fields.put("message", message);
        this.logFields = Collections.unmodifiableMap(fields);
    }

    public Map<String, String> getLogFields() {
        return logFields;
    }
}
