/*
 * Describes where a class's code lives: its name, source file name, canonical source path, class
 * file path and a type derived from that class file path. Instances are made through Builder,
 * whose build() computes the type before the constructor copies the builder's fields.
 * SourceCodeUtils fills these from a scan of the working directory, and entries without a source
 * path stand for classes that no scanned file declares.
 */
package com.pelbedor.scope.utils.sourcecode;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

public class SourceCode {

    /**
     * Made straight from a fresh builder without build(), so every field, the type included, is
     * null. SourceCodeUtils.get compares looked-up entries against it with equals.
     */
    public static final SourceCode EMPTY = new SourceCode(new Builder());

    private final String className;
    private final String sourceFileName;
    private final String sourceFilePath;
    private final String classFilePath;
    private final SourceCodeType sourceCodeType;

    public SourceCode(Builder builder) {
        this.className = builder.className;
        this.sourceFileName = builder.sourceFileName;
        this.sourceFilePath = builder.sourceFilePath;
        this.classFilePath = builder.classFilePath;
        this.sourceCodeType = builder.sourceCodeType;
    }

    public String getClassName() {
        return className;
    }

    public String getSourceFileName() {
        return sourceFileName;
    }

    public String getSourceFilePath() {
        return sourceFilePath;
    }

    public String getClassFilePath() {
        return classFilePath;
    }

    /**
     * True for entries built from a scanned file. False for EMPTY and for the path-less entries
     * that SourceCodeUtils.get makes on a miss.
     */
    public boolean hasSourceCodeFilePath(){
        return StringUtils.isNotEmpty(sourceFilePath);
    }

    public SourceCodeType getSourceCodeType(){
        return sourceCodeType;
    }

    public static Builder newBuilder(){
        return new Builder();
    }

    /**
     * A null source gives an empty builder. Only the four names and paths are copied; build()
     * recomputes the type from the class file path.
     */
    public static Builder newBuilder(SourceCode sourceCode){
        return new Builder(sourceCode);
    }

    /**
     * The type is left out of equality and hashing because, whenever build() was used, it follows
     * from classFilePath. As a result, a built entry with all fields null still equals EMPTY.
     */
    @Override
    public boolean equals(Object o){
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;

        SourceCode that = (SourceCode) o;

        return new EqualsBuilder()
                .append(className, that.className)
                .append(sourceFileName, that.sourceFileName)
                .append(sourceFilePath, that.sourceFilePath)
                .append(classFilePath, that.classFilePath)
                .isEquals();
    }

    @Override
    public int hashCode(){
        return new HashCodeBuilder(17, 37)
                .append(className)
                .append(sourceFileName)
                .append(sourceFilePath)
                .append(classFilePath)
                .toHashCode();
    }

    @Override
    public String toString(){
        return new ToStringBuilder(this)
                .append("className", className)
                .append("sourceFileName", sourceFileName)
                .append("sourceFilePath", sourceFilePath)
                .append("classFilePath", classFilePath)
                .toString();
    }

    public static class Builder {

        private String className;
        private String sourceFileName;
        private String sourceFilePath;
        private String classFilePath;
        private SourceCodeType sourceCodeType;

        /**
         * Package-private; code in other packages gets builders through newBuilder.
         */
        Builder() {}

        Builder(SourceCode sourceCode) {
            if (sourceCode != null) {
                this.className = sourceCode.className;
                this.sourceFileName = sourceCode.sourceFileName;
                this.sourceFilePath = sourceCode.sourceFilePath;
                this.classFilePath = sourceCode.classFilePath;
            }
        }

        public Builder withClassName(String className) {
            this.className = className;
            return this;
        }

        public Builder withSourceFileName(String sourceFileName) {
            this.sourceFileName = sourceFileName;
            return this;
        }

        public Builder withSourceFilePath(String sourceCodePath) {
            this.sourceFilePath = sourceCodePath;
            return this;
        }

        public Builder withClassFilePath(String classFilePath) {
            this.classFilePath = classFilePath;
            return this;
        }

        public SourceCode build() {
            this.sourceCodeType = selectSourceCodeType();
            return new SourceCode(this);
        }

        /**
         * The test is a plain substring match. A class file path of
         * /p/target/test-classes/a/B.class gives TEST, /p/target/classes/a/B.class gives MAIN, and
         * a null or empty path gives NONE.
         */
        private SourceCodeType selectSourceCodeType(){
            if(StringUtils.isEmpty(classFilePath)) return SourceCodeType.NONE;
            return classFilePath.contains("test-classes") ? SourceCodeType.TEST : SourceCodeType.MAIN;
        }

    }

}
