/*
 * Fixed tag values: the span kind used for tests and the four uppercase test outcome statuses.
 */
package com.pelbedor.codescope.tracing.utils;

public class TagValues {
    public static final String SPAN_KIND_TEST = "test";

    public static class Test {
        public static final String TEST_PASS = "PASS";
        public static final String TEST_FAIL = "FAIL";
        public static final String TEST_ERROR = "ERROR";
        public static final String TEST_SKIP = "SKIP";
    }
}
