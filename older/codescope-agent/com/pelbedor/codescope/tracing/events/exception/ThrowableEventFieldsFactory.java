/*
 * Turns a Throwable into an unmodifiable map of span event fields. createFields puts the event
 * type, class name, the throwable itself, its message and a flat stack string at the top level.
 * Under "exception" it nests a structured view built by recursing through the cause chain. Each
 * level holds kind, message and a "stacktrace" map whose "frames" list has one map per stack
 * element. Every map is wrapped as unmodifiable after it is filled, and a null throwable yields
 * null instead of a map.
 */
package com.pelbedor.codescope.tracing.events.exception;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * Factory of fields representing an Exception as an event associated to a Span
 * <p>
 * The fields created contains information about the trace of that exception and its caused exceptions ("event, "exception")
 * and other fields providing more details.
 */
public class ThrowableEventFieldsFactory {

    public Map<String, Object> createFields(Throwable throwable) {
        return createFields("error", throwable);
    }

    public Map<String, Object> createFields(String eventType, Throwable throwable) {
        if (throwable == null) {
            return null;
        }

        final Map<String, Object> fields = new HashMap<String, Object>();
        fields.put("event", eventType);

        fields.put("error.kind", throwable.getClass().getName());
        fields.put("error.object", throwable);

        fields.put("message", throwable.getMessage());
        // ExceptionUtils.getStackFrames splits the printed stack trace, causes included, into
        // lines, and Arrays.toString then joins them as "[line1, line2, ...]".
        fields.put("stack", Arrays.toString(ExceptionUtils.getStackFrames(throwable)));

        fields.put("exception", createExceptionFields(throwable));

        return Collections.unmodifiableMap(fields);
    }

    private Map<String, Object> createExceptionFields(Throwable throwable) {
        if (throwable == null) {
            return null;
        }

        final Map<String, Object> fields = new HashMap<String, Object>();

        // Recursion ends when getCause returns null, which is stored under "cause"; for example, a
        // RuntimeException wrapping an IOException gives two nested levels.
        fields.put("cause", createExceptionFields(throwable.getCause()));
        fields.put("kind", throwable.getClass().getName());
        fields.put("message", throwable.getMessage());
        fields.put("stacktrace", createExceptionStackTraceFields(throwable));

        return Collections.unmodifiableMap(fields);
    }

    private Map<String, Object> createExceptionStackTraceFields(Throwable throwable) {
        final Map<String, Object> fields = new HashMap<String, Object>();

        final List<Map<String, Object>> eventStackTraceFrame = new ArrayList<Map<String, Object>>();
        for (StackTraceElement stackElement : throwable.getStackTrace()) {
            eventStackTraceFrame.add(createExceptionStackTraceFrameFields(stackElement));
        }

        fields.put("frames", eventStackTraceFrame);

        return Collections.unmodifiableMap(fields);
    }

    private Map<String, Object> createExceptionStackTraceFrameFields(StackTraceElement stackElement) {
        final Map<String, Object> fields = new HashMap<String, Object>();

        fields.put("name", stackElement.getMethodName());
        fields.put("module", stackElement.getClassName());
        fields.put("file", stackElement.getFileName());
        // getLineNumber is negative when the line is unknown, and getFileName may be null; both
        // are stored as given.
        fields.put("line", stackElement.getLineNumber());

        return Collections.unmodifiableMap(fields);
    }
}
