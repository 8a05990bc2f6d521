package com.pelbedor.codescope.tracing.events.exception;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class ThrowableEventFieldsFactory {

    public Map<String, Object> createFields(Throwable throwable) {
        return createFields("error", throwable);
    }

    /**
     * The event type fills the "event" key; the other keys are the same for every type.
     */
    public Map<String, Object> createFields(String eventType, Throwable throwable) {
        // A null throwable yields null, not an empty map, so callers must check.
        if (throwable == null) return null;

        Map<String, Object> fields = new HashMap<>();
        fields.put("event", eventType);
        fields.put("error.kind", throwable.getClass().getName());
        fields.put("error.object", throwable);
        fields.put("message", throwable.getMessage());
        fields.put("stack", ExceptionUtils.getStackTrace(throwable));

        // A nested form of the flat keys above, following the cause chain.
        fields.put("exception", createExceptionFields(throwable));

        return Collections.unmodifiableMap(fields);
    }

    private Map<String, Object> createExceptionFields(Throwable throwable) {
        if (throwable == null) return null;

        Map<String, Object> fields = new HashMap<>();
        // Recursion depth equals the cause-chain length; the innermost map holds a null cause.
        fields.put("cause", createExceptionFields(throwable.getCause()));
        fields.put("kind", throwable.getClass().getName());
        fields.put("message", throwable.getMessage());
        fields.put("stacktrace", createExceptionStackTraceFields(throwable));

        return Collections.unmodifiableMap(fields);
    }

    private Map<String, Object> createExceptionStackTraceFields(Throwable throwable) {
        Map<String, Object> fields = new HashMap<>();

        List<Map<String, Object>> eventStackTraceFrame = new ArrayList<>();
        for (StackTraceElement stackElement : throwable.getStackTrace()) {
            eventStackTraceFrame.add(createExceptionStackTraceFrameFields(stackElement));
        }
        fields.put("frames", eventStackTraceFrame);

        return Collections.unmodifiableMap(fields);
    }

    private Map<String, Object> createExceptionStackTraceFrameFields(StackTraceElement stackElement) {
        Map<String, Object> fields = new HashMap<>();

        fields.put("name", stackElement.getMethodName());
        fields.put("module", stackElement.getClassName());
        // The file name may be null and the line negative when a frame has no source information.
        fields.put("file", stackElement.getFileName());
        fields.put("line", stackElement.getLineNumber());

        return Collections.unmodifiableMap(fields);
    }
}
