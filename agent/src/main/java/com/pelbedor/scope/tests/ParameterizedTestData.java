/*
 * Immutable holder that pairs a parameterized test's parameter map with a hashed form of its
 * values. Equality and hashing cover both fields, so two instances match only when both the map
 * and the hash match.
 */
package com.pelbedor.scope.tests;

import java.util.Map;
import java.util.Objects;

public class ParameterizedTestData {

    /**
     * The map is stored as given, not copied, so later changes to the caller's map show through
     * getParameters and alter equals and hashCode.
     */
    private final Map<String, String> parameters;
    private final String hashedParameterValues;

    public ParameterizedTestData(Map<String, String> parameters, String hashedParameterValues) {
        this.parameters = parameters;
        this.hashedParameterValues = hashedParameterValues;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    public String getHashedParameterValues() {
        return hashedParameterValues;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ParameterizedTestData that = (ParameterizedTestData) o;
        return Objects.equals(parameters, that.parameters) &&
                Objects.equals(hashedParameterValues, that.hashedParameterValues);
    }

    @Override
    public int hashCode() {
        return Objects.hash(parameters, hashedParameterValues);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ParameterizedTestData{");
        sb.append("parameters=").append(parameters);
        // The hash is wrapped in single quotes, e.g. parameters={a=1},
        // hashedParameterValues='abc'.
        sb.append(", hashedParameterValues='").append(hashedParameterValues).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
