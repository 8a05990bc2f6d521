package com.pelbedor.scope.tests;

import java.util.Objects;

/**
 * Identifies one parameterized test by suite and name.
 */
public class ParameterizedTestDataKey {

    private final String testSuite;
    private final String testName;

    public ParameterizedTestDataKey(String testSuite, String testName) {
        this.testSuite = testSuite;
        this.testName = testName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ParameterizedTestDataKey that = (ParameterizedTestDataKey) o;
        return Objects.equals(testSuite, that.testSuite) &&
                Objects.equals(testName, that.testName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(testSuite, testName);
    }
}
