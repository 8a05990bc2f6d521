/*
 * Turns a LogEvent into an unmodifiable map with "event" fixed to "log" and the logger, module,
 * level, message and marker under their own keys; null values stay as null entries.
 */
package com.pelbedor.scope.events.log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class LogEventFieldsFactory {

    public Map<String, Object> createFields(LogEvent logEvent) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("event", "log");
        fields.put("log.logger", logEvent.getLoggerName());
        fields.put("log.module", logEvent.getLoggerModule());
        fields.put("log.level", logEvent.getLogLevel());
        fields.put("message", logEvent.getMessage());
        fields.put("log.marker", logEvent.getLogMarker());

        return Collections.unmodifiableMap(fields);
    }
}
