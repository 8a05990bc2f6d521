/*
 * Fixed values written into events, grouped as general, log and test values.
 */
package com.pelbedor.codescope.tracing.utils;

public class EventValues {
    public static class General {
        public static final String ERROR = "error";
    }

    public static class Log {
        public static final String LOG = "log";
    }

    public static class Test {
        public static final String TEST_FAILURE = "test_failure";
        /**
         * Holds the same text "error" as General.ERROR, so the two are equal by value.
         */
        public static final String TEST_ERROR = "error";
    }
}
