/*
 * Wraps a JUnit 4 Description in an immutable value holding the class name, the method name, the
 * bracketed parameter suffix of that method name, and the method name with the suffix removed. The
 * constructor computes all four once, and the getters, equality, hashing and toString only read
 * them.
 */
package com.pelbedor.scope.rules.model;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.junit.runner.Description;

public class JUnit4ScopeDescription {
    private final String className;
    private final String methodName;
    private final String methodNameNoSpecialChars;
    private final String iteration;

    public JUnit4ScopeDescription(Description description) {
        // A null or empty name from the Description becomes "<empty>", so no field is ever null
        // and the string calls that follow cannot fail on null.
        className = StringUtils.isNotEmpty(description.getClassName()) ? description.getClassName() : "<empty>";
        methodName = StringUtils.isNotEmpty(description.getMethodName()) ? description.getMethodName() : "<empty>";
        iteration = extractIteration(methodName);
        // replace removes every occurrence of the suffix, so "test[0]" gives "test" and "a[1]b[1]"
        // gives "ab".
        methodNameNoSpecialChars = !iteration.equals("") ? methodName.replace(iteration, "") : methodName;
    }

    // Returns the bracketed suffix of a parameterized test name, e.g. "[0]" for "test[0]".
    private String extractIteration(String methodName) {
        if (!methodName.contains("[")) return "";
        // Takes from the first "[" to the first "]" after it. With no "]" after it there is no
        // iteration.
        int end = methodName.indexOf("]", methodName.indexOf("["));
        // For "a]b[c]" the "[" is at 3 and the next "]" at 5, giving "[c]". For "x[1" end is -1
        // and the result is "".
        return end < 0 ? "" : methodName.substring(methodName.indexOf("["), end + 1);
    }

    public String getClassName() {
        return className;
    }

    public String getMethodName() {
        return methodName;
    }

    public String getMethodNameNoSpecialChars() {
        return methodNameNoSpecialChars;
    }

    public String getIteration() {
        return iteration;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The classes must match exactly, so an instance of a subclass never equals an instance of
        // this type.
        if (o == null || getClass() != o.getClass()) return false;
        JUnit4ScopeDescription that = (JUnit4ScopeDescription) o;
        return Objects.equals(className, that.className) &&
                Objects.equals(methodName, that.methodName) &&
                Objects.equals(methodNameNoSpecialChars, that.methodNameNoSpecialChars) &&
                Objects.equals(iteration, that.iteration);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, which keeps the two consistent.
        return Objects.hash(className, methodName, methodNameNoSpecialChars, iteration);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("JUnit4ScopeDescription{");
        sb.append("className='").append(className).append('\'');
        sb.append(", methodName='").append(methodName).append('\'');
        sb.append(", methodNameNoSpecialChars='").append(methodNameNoSpecialChars).append('\'');
        sb.append(", iteration='").append(iteration).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
