/*
 * Holds an unmodifiable map of log fields fixed at construction: "event" set to "log", the level
 * name and the message. The one-argument constructor and a null level both store NOTSET, giving
 * the same keys as LogEventFieldsFactory but with String values.
 */
package com.pelbedor.codescope.tracing.events.log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Event that wraps a log message to be associated to a {@link com.pelbedor.codescope.tracing.Span}.
 */
public class LogEvent {

    private final Map<String, String> logFields;

    public LogEvent(String message) {
        this(LogLevel.NOTSET, message);
    }

    public LogEvent(LogLevel logLevel, String message) {
        final Map<String, String> fields = new HashMap<String, String>();
        fields.put("event", "log");
        fields.put("log.level", (logLevel != null ? logLevel : LogLevel.NOTSET).name());
        fields.put("message", message);
        this.logFields = Collections.unmodifiableMap(fields);
    }


    public Map<String, String> getLogFields() {
        return logFields;
    }
}
