package com.pelbedor.scope.settings.remote;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * A test the backend knows of, by its suite (the test class name) and its name.
 */
public class ScopeBackendTest {

    private final String testSuite;
    private final String testName;

    /**
     * Jackson reads the snake_case names, and the getters write the same names, so a round trip
     * keeps both fields.
     */
    @JsonCreator
    public ScopeBackendTest(@JsonProperty("test_suite") final String testSuite,
                            @JsonProperty("test_name") final String testName) {
        this.testSuite = testSuite;
        this.testName = testName;
    }

    @JsonGetter("test_suite")
    public String getTestSuite() {
        return testSuite;
    }

    @JsonGetter("test_name")
    public String getTestName() {
        return testName;
    }

    /**
     * Equality and hash cover both fields, so instances work as set or map keys. Null fields are
     * allowed.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final ScopeBackendTest that = (ScopeBackendTest) o;
        return Objects.equals(testSuite, that.testSuite) && Objects.equals(testName, that.testName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(testSuite, testName);
    }

    @Override
    public String toString() {
        // Gives "Suite#name"; a null part prints as "null".
        return testSuite + "#" + testName;
    }
}
