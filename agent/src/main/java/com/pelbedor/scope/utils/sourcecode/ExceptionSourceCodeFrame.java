/*
 * Holds the throwable chosen to represent an error together with the source frame found for it, as
 * ExceptionSourceCodeFactory produces them. Both fields are set only by the constructor and read
 * through getters.
 */
package com.pelbedor.scope.utils.sourcecode;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

public class ExceptionSourceCodeFrame {
    private Throwable userThrowable;
    private SourceCodeFrame sourceCodeFrame;

    public ExceptionSourceCodeFrame(Throwable userThrowable, SourceCodeFrame sourceCodeFrame) {
        this.userThrowable = userThrowable;
        this.sourceCodeFrame = sourceCodeFrame;
    }

    public Throwable getUserThrowable() {
        return userThrowable;
    }

    public SourceCodeFrame getSourceCodeFrame() {
        return sourceCodeFrame;
    }

    /**
     * Throwable does not override equals, so two holders are equal only when they hold the same
     * throwable instance and equal frames.
     */
    @Override
    public boolean equals(Object o){
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;

        ExceptionSourceCodeFrame that = (ExceptionSourceCodeFrame) o;

        return new EqualsBuilder()
                .append(userThrowable, that.userThrowable)
                .append(sourceCodeFrame, that.sourceCodeFrame)
                .isEquals();
    }

    /**
     * Hashes the same two fields that equals compares, so equal holders get equal hash codes.
     */
    @Override
    public int hashCode(){
        return new HashCodeBuilder(17, 37)
                .append(userThrowable)
                .append(sourceCodeFrame)
                .toHashCode();
    }

    @Override
    public String toString(){
        return new ToStringBuilder(this)
                .append("userThrowable", userThrowable)
                .append("sourceCodeFrame", sourceCodeFrame)
                .toString();
    }

}
