/*
 * Enum singleton that routes event-field requests to two helpers, each created once in its
 * constructor: message variants go to the log factory and throwable variants to the exception
 * factory. Every method only delegates, so the maps it returns, including null for a null
 * throwable, are whatever the helper produces.
 */
package com.pelbedor.codescope.tracing.events;

import com.pelbedor.codescope.tracing.events.exception.ThrowableEventFieldsFactory;
import com.pelbedor.codescope.tracing.events.log.LogEventFieldsFactory;
import com.pelbedor.codescope.tracing.events.log.LogLevel;

import java.util.Map;

/**
 * Factory of fields representing an event associated to a Span
 *
 */
public enum EventFieldsFactory {

    INSTANCE;

    private final ThrowableEventFieldsFactory throwableEventFieldsFactory;
    private final LogEventFieldsFactory logEventFieldsFactory;

    private EventFieldsFactory() {
        this.throwableEventFieldsFactory = new ThrowableEventFieldsFactory();
        this.logEventFieldsFactory = new LogEventFieldsFactory();
    }

    public Map<String, Object> createFields(String message) {
        return logEventFieldsFactory.createFields(message);
    }

    public Map<String, Object> createFields(String message, LogLevel logLevel) {
        return logEventFieldsFactory.createFields(message, logLevel);
    }

    /**
     * Without an explicit event type, the throwable helper labels the event "error".
     */
    public Map<String, Object> createFields(Throwable throwable) {
        return throwableEventFieldsFactory.createFields(throwable);
    }

    public Map<String, Object> createFields(String eventType, Throwable throwable) {
        return throwableEventFieldsFactory.createFields(eventType, throwable);
    }

    /**
     * Protected members of an enum are reachable from this package, so these getters expose the
     * shared helper instances there.
     */
    protected ThrowableEventFieldsFactory getThrowableFieldsFactory() {
        return throwableEventFieldsFactory;
    }

    protected LogEventFieldsFactory getLogFieldsFactory() {
        return logEventFieldsFactory;
    }
}
