package com.pelbedor.codescope.tracing.events;

import com.pelbedor.codescope.tracing.events.exception.ThrowableEventFieldsFactory;
import com.pelbedor.codescope.tracing.events.log.LogEvent;
import com.pelbedor.codescope.tracing.events.log.LogEventFieldsFactory;

import java.util.Map;

/**
 * Enum singleton, so all callers share one pair of field factories; every method only forwards.
 */
public enum EventFieldsFactory {

    INSTANCE;

    private final ThrowableEventFieldsFactory throwableEventFieldsFactory = new ThrowableEventFieldsFactory();
    private final LogEventFieldsFactory logEventFieldsFactory = new LogEventFieldsFactory();

    public Map<String, Object> createFields(LogEvent logEvent) {
        return logEventFieldsFactory.createFields(logEvent);
    }

    /**
     * Tags the event as "error"; the two-argument form sets another type.
     */
    public Map<String, Object> createFields(Throwable throwable) {
        return throwableEventFieldsFactory.createFields(throwable);
    }

    public Map<String, Object> createFields(String eventType, Throwable throwable) {
        return throwableEventFieldsFactory.createFields(eventType, throwable);
    }

}
