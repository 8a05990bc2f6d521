/*
 * Single shared entry point that turns log events and throwables into unmodifiable field maps. It
 * hands each call to one of two factory instances it holds for its lifetime. It keeps no other
 * state, so calls need no ordering.
 */
package com.pelbedor.scope.events;

import com.pelbedor.scope.events.exception.ThrowableEvent;
import com.pelbedor.scope.events.exception.ThrowableEventFieldsFactory;
import com.pelbedor.scope.events.log.LogEvent;
import com.pelbedor.scope.events.log.LogEventFieldsFactory;

import java.util.Map;

public enum EventFieldsFactory {

    INSTANCE;

    private final ThrowableEventFieldsFactory throwableEventFieldsFactory = new ThrowableEventFieldsFactory();
    private final LogEventFieldsFactory logEventFieldsFactory = new LogEventFieldsFactory();

    public Map<String, Object> createFields(LogEvent logEvent) {
        return logEventFieldsFactory.createFields(logEvent);
    }

    public Map<String, Object> createFields(Throwable throwable) {
        return throwableEventFieldsFactory.createFields(throwable);
    }

    /**
     * The eventType becomes the map's "event" value; the one-argument throwable form passes
     * "error".
     */
    public Map<String, Object> createFields(String eventType, Throwable throwable) {
        return throwableEventFieldsFactory.createFields(eventType, throwable);
    }

    public Map<String, Object> createFields(ThrowableEvent throwableEvent) {
        return throwableEventFieldsFactory.createFields(throwableEvent);
    }

}
