/*
 * Holds coverage results for one class: its name, its source file path, and the line numbers that
 * were fully or partly covered. Jackson builds instances through the annotated constructor and
 * writes them back through the matching getters, so reading and writing use the same four JSON
 * keys. Equality, hashing and the string form all use those same four fields.
 */
package com.pelbedor.scope.coverage;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

public class ScopeCoverage {
    /**
     * The getters return these same list objects, so any change made through them is seen by every
     * user of EMPTY.
     */
    public static final ScopeCoverage EMPTY = new ScopeCoverage("", "", new ArrayList<>(), new ArrayList<>());
    private final String className;
    private final String sourceFilePath;
    /**
     * The lists are stored as given, not copied, so their order and any duplicate line numbers are
     * kept.
     */
    private final List<Integer> fullyCoveredLines;
    private final List<Integer> partialCoveredLines;

    /**
     * The JSON keys "class" and "source" differ from the field names; a key missing from the input
     * leaves that field null.
     */
    @JsonCreator
    public ScopeCoverage(@JsonProperty("class") final String className,
                         @JsonProperty("source") final String sourceFilePath,
                         @JsonProperty("fullyCoveredLines") final List<Integer> fullyCoveredLines,
                         @JsonProperty("partialCoveredLines") final List<Integer> partialCoveredLines) {
        this.className = className;
        this.sourceFilePath = sourceFilePath;
        this.fullyCoveredLines = fullyCoveredLines;
        this.partialCoveredLines = partialCoveredLines;
    }

    @JsonGetter("class")
    public String getClassName() {
        return className;
    }

    @JsonGetter("source")
    public String getSourceFilePath() {
        return sourceFilePath;
    }

    @JsonGetter("fullyCoveredLines")
    public List<Integer> getFullyCoveredLines() {
        return fullyCoveredLines;
    }

    @JsonGetter("partialCoveredLines")
    public List<Integer> getPartialCoveredLines() {
        return partialCoveredLines;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // Compares exact classes rather than using instanceof, so an instance of a subclass never
        // equals a ScopeCoverage.
        if (o == null || getClass() != o.getClass()) return false;
        final ScopeCoverage that = (ScopeCoverage) o;
        // The lists are compared in order, so [3, 5] and [5, 3] make two objects unequal.
        return new EqualsBuilder()
                .append(className, that.className)
                .append(sourceFilePath, that.sourceFilePath)
                .append(fullyCoveredLines, that.fullyCoveredLines)
                .append(partialCoveredLines, that.partialCoveredLines)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Appends the same fields as equals, so objects that are equal also get the same hash.
        return new HashCodeBuilder(17, 37)
                .append(className)
                .append(sourceFilePath)
                .append(fullyCoveredLines)
                .append(partialCoveredLines)
                .toHashCode();
    }

    @Override
    public String toString() {
        // Labels use the Java field names, not the JSON keys.
        return new ToStringBuilder(this)
                .append("className", className)
                .append("sourceFilePath", sourceFilePath)
                .append("fullyCoveredLines", fullyCoveredLines)
                .append("partialCoveredLines", partialCoveredLines)
                .toString();
    }
}
