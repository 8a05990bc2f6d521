/*
 * Turns a stack trace into a read-only map with a single key, frames, holding one field map per
 * element in stack order. Each frame combines source details resolved by SourceCodeFrameFactory
 * with the element's raw values, which go under a nested java map.
 */
package com.pelbedor.scope.utils;

import com.pelbedor.scope.utils.sourcecode.SourceCode;
import com.pelbedor.scope.utils.sourcecode.SourceCodeFrame;
import com.pelbedor.scope.utils.sourcecode.SourceCodeFrameFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum StacktraceUtils {
    INSTANCE;

    public Map<String, Object> createStackTraceFields(StackTraceElement[] stackTraceElements) {
        Map<String, Object> fields = new HashMap<>();

        List<Map<String, Object>> eventStackTraceFrame = new ArrayList<>();
        for (StackTraceElement stackElement : stackTraceElements) {
            eventStackTraceFrame.add(createExceptionStackTraceFrameFields(stackElement));
        }
        fields.put("frames", eventStackTraceFrame);

        return Collections.unmodifiableMap(fields);
    }

    private Map<String, Object> createExceptionStackTraceFrameFields(StackTraceElement stackElement) {
        Map<String, Object> fields = new HashMap<>();

        SourceCodeFrame sourceCodeFrame = SourceCodeFrameFactory.INSTANCE.createFrame(stackElement);
        SourceCode sourceCode = sourceCodeFrame.getSourceCode();

        fields.put("name", sourceCodeFrame.getMethodName());
        fields.put("module", sourceCode.getClassName());
        // The source path, resolved line and file name are added only when a method line was
        // found; otherwise the frame carries just name, module and java.
        if (sourceCodeFrame.getMethodLine() != FileUtils.NOT_FOUND_LINE_NUMBER) {
            fields.put("file", sourceCode.getSourceFilePath());
            fields.put("line", sourceCodeFrame.getMethodLine());
            fields.put("fileName", stackElement.getFileName());
        }
        fields.put("java", createExceptionStackTraceFrameJavaFields(stackElement));

        return Collections.unmodifiableMap(fields);
    }

    /**
     * Raw element values, unresolved. The line is whatever the element holds, and Java uses a
     * negative number when it is unknown or the method is native.
     */
    private Map<String, Object> createExceptionStackTraceFrameJavaFields(StackTraceElement stackElement) {
        Map<String, Object> fields = new HashMap<>();

        fields.put("class", stackElement.getClassName());
        fields.put("file", stackElement.getFileName());
        fields.put("method", stackElement.getMethodName());
        fields.put("line", stackElement.getLineNumber());
        fields.put("native", stackElement.isNativeMethod());

        return fields;
    }
}
