package com.pelbedor.codescope.tracing.utils;

/**
 * Span tag names. Test holds the tags for test spans.
 */
public class TagKeys {
    public static final String SPAN_KIND = "span.kind";
    public static final String ERROR = "error";

    public static class Test {
        public static final String TEST_NAME = "test.name";
        public static final String TEST_SUITE = "test.suite";
        public static final String TEST_FRAMEWORK = "test.framework";
        public static final String TEST_STATUS = "test.status";
    }
}
