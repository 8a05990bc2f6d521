/*
 * Builds a fresh unmodifiable log-event map on each call, with keys "event" (always "log"),
 * "log.level" and "message". A null level, including the one-argument form, becomes NOTSET, while
 * a null message is stored as null.
 */
package com.pelbedor.codescope.tracing.events.log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Factory of fields representing a log message event associated to a Span.
 *
 */
public class LogEventFieldsFactory {

    public Map<String, Object> createFields(String message) {
        return createFields(message, null);
    }

    public Map<String, Object> createFields(String message, LogLevel logLevel) {
        final Map<String, Object> fields = new HashMap<String, Object>();
        fields.put("event", "log");
        fields.put("log.level", (logLevel != null ? logLevel : LogLevel.NOTSET).name());
        fields.put("message", message);
        return Collections.unmodifiableMap(fields);
    }
}
