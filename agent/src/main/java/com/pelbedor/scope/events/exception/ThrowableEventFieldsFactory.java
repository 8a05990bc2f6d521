/*
 * Builds field maps describing a throwable: event type, class name, the throwable itself, message
 * and full stack trace text, plus a nested "exception" map. The ThrowableEvent form reuses that
 * map and adds a source entry, and the one-argument form defaults the event type. Every returned
 * map, nested ones included, is unmodifiable.
 */
package com.pelbedor.scope.events.exception;

import com.pelbedor.scope.utils.StacktraceUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class ThrowableEventFieldsFactory {

    public Map<String, Object> createFields(Throwable throwable) {
        return createFields("error", throwable);
    }

    /**
     * The event's fields plus "source", the link to the user code that threw. A null throwable
     * yields null.
     */
    public Map<String, Object> createFields(ThrowableEvent throwableEvent) {
        Map<String, Object> throwableFields = createFields(throwableEvent.getEventType(), throwableEvent.getThrowable());
        if (throwableFields == null) return null;

        Map<String, Object> fields = new HashMap<>(throwableFields);
        fields.put("source", throwableEvent.getSource());

        return Collections.unmodifiableMap(fields);
    }

    public Map<String, Object> createFields(String eventType, Throwable throwable) {
        // A null throwable returns null rather than an empty map, and the ThrowableEvent form
        // passes that null on.
        if (throwable == null) return null;

        Map<String, Object> fields = new HashMap<>();
        fields.put("event", eventType);
        fields.put("error.kind", throwable.getClass().getName());
        fields.put("error.object", throwable);
        fields.put("message", throwable.getMessage());
        fields.put("stack", ExceptionUtils.getStackTrace(throwable));

        fields.put("exception", createExceptionFields(throwable));

        return Collections.unmodifiableMap(fields);
    }

    private Map<String, Object> createExceptionFields(Throwable throwable) {
        if (throwable == null) return null;

        Map<String, Object> fields = new HashMap<>();
        // Recurses down the cause chain, so a throwable with two causes yields three nested maps
        // and the innermost has a null "cause"; recursion stops only at a null cause.
        fields.put("cause", createExceptionFields(throwable.getCause()));
        fields.put("kind", throwable.getClass().getName());
        fields.put("message", throwable.getMessage());
        fields.put("stacktrace", StacktraceUtils.INSTANCE.createStackTraceFields(throwable.getStackTrace()));

        return Collections.unmodifiableMap(fields);
    }
}
