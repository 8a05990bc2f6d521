/*
 * Builds SourceCodeFrame values from a stack trace, from a single stack element, or from a class
 * and method name. Each form looks the class up through SourceCodeUtils and asks FileUtils for the
 * line where the method is declared. Null or empty input gives SourceCodeFrame.EMPTY.
 */
package com.pelbedor.scope.utils.sourcecode;

import com.pelbedor.scope.utils.FileUtils;

import org.apache.commons.lang3.StringUtils;

public enum SourceCodeFrameFactory {
    INSTANCE;

    public SourceCodeFrame createFrame(StackTraceElement[] stackTraceElements) {
        if (stackTraceElements == null)
            return SourceCodeFrame.EMPTY;

        // Scans from the innermost call outward and returns the first element whose class has a
        // scanned source file, or EMPTY if none does.
        for (StackTraceElement elem : stackTraceElements) {
            SourceCode sourceCode = SourceCodeUtils.INSTANCE.get(elem.getClassName());
            if (sourceCode.hasSourceCodeFilePath()) {
                return createFrame(elem);
            }
        }
        return SourceCodeFrame.EMPTY;
    }

    /**
     * No source path is required here, so the returned frame may have null link paths.
     */
    public SourceCodeFrame createFrame(StackTraceElement stackTraceElement) {
        if (stackTraceElement == null)
            return SourceCodeFrame.EMPTY;

        SourceCode sourceCode = SourceCodeUtils.INSTANCE.get(stackTraceElement.getClassName());
        return new SourceCodeFrame(
                sourceCode,
                stackTraceElement.getMethodName(),
                stackTraceElement.getLineNumber(),
                FileUtils.resolveMethodLineNumber(sourceCode.getSourceFilePath(), stackTraceElement.getClassName(), stackTraceElement.getMethodName())
        );
    }

    /**
     * With no call site available, the declaration line serves as both line and method line.
     */
    public SourceCodeFrame createFrame(String className, String methodName) {
        if (StringUtils.isEmpty(className) || StringUtils.isEmpty(methodName))
            return SourceCodeFrame.EMPTY;

        SourceCode sourceCode = SourceCodeUtils.INSTANCE.get(className);
        int methodLine = FileUtils.resolveMethodLineNumber(sourceCode.getSourceFilePath(), className, methodName);
        return new SourceCodeFrame(
                sourceCode,
                methodName,
                methodLine,
                methodLine
        );
    }
}
