/*
 * A resolved source location for one stack frame or method: the SourceCode of its class, the
 * method name, the line in question and the line where the method is declared. The constructor
 * precomputes two path:line strings from the source path. It leaves both null when there is no
 * source path, which is how callers tell whether a frame maps to a scanned file.
 */
package com.pelbedor.scope.utils.sourcecode;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

public class SourceCodeFrame {

    /**
     * No link path, empty method name, line and method line -1. Callers test the null link path to
     * tell it apart from a real frame.
     */
    public static final SourceCodeFrame EMPTY = new SourceCodeFrame(SourceCode.EMPTY, "", -1, -1);

    private final SourceCode sourceCode;
    private final String methodName;
    /**
     * Stored as given. Frames built from a StackTraceElement carry its line number, which is
     * negative when unknown, and that value then ends the link path.
     */
    private final int line;
    private final int methodLine;
    private final String linkPath;
    private final String linkPathWithMethodLine;

    public SourceCodeFrame(SourceCode sourceCode, String methodName, int line, int methodLine) {
        this.sourceCode = sourceCode;
        this.methodName = methodName;
        this.line = line;
        this.methodLine = methodLine;
        this.linkPath = StringUtils.isNotEmpty(sourceCode.getSourceFilePath()) ? sourceCode.getSourceFilePath().concat(":").concat(String.valueOf(line)) : null;
        // Same form with the line where the method is declared in the source file.
        this.linkPathWithMethodLine = StringUtils.isNotEmpty(sourceCode.getSourceFilePath()) ? sourceCode.getSourceFilePath().concat(":").concat(String.valueOf(methodLine)) : null;
    }

    public SourceCode getSourceCode() {
        return sourceCode;
    }

    public String getMethodName() {
        return methodName;
    }

    public int getLine() {
        return line;
    }

    public int getMethodLine() {
        return methodLine;
    }

    public String getLinkPath() {
        return linkPath;
    }

    public String getLinkPathWithMethodLine() {
        return linkPathWithMethodLine;
    }

    /**
     * linkPathWithMethodLine is not compared, but it follows from sourceCode and methodLine, which
     * are.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SourceCodeFrame that = (SourceCodeFrame) o;

        return new EqualsBuilder()
                .append(line, that.line)
                .append(methodLine, that.methodLine)
                .append(sourceCode, that.sourceCode)
                .append(methodName, that.methodName)
                .append(linkPath, that.linkPath)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37)
                .append(sourceCode)
                .append(methodName)
                .append(line)
                .append(methodLine)
                .append(linkPath)
                .toHashCode();
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("sourceCode", sourceCode)
                .append("methodName", methodName)
                .append("line", line)
                .append("methodLine", methodLine)
                .append("linkPath", linkPath)
                .toString();
    }

}
