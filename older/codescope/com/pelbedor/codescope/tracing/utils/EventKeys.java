/*
 * Key names for the fields of span events, grouped by nested class: general event fields, log
 * fields, error fields and exception details.
 */
package com.pelbedor.codescope.tracing.utils;

public class EventKeys {
    public static class General {
        public static final String EVENT = "event";
        public static final String MESSAGE = "message";
        public static final String STACK = "stack";
        public static final String EXCEPTION = "exception";
    }

    public static class Log {
        public static final String LOG_LEVEL = "log.level";
        public static final String LOG_LOGGER = "log.logger";
        public static final String LOG_MODULE = "log.module";
        public static final String LOG_MARKER = "log.marker";
    }

    public static class Error {
        public static final String ERROR_KIND = "error.kind";
        public static final String ERROR_OBJECT = "error.object";
    }

    /**
     * Exception.MESSAGE and General.MESSAGE hold the same string, so the two cannot be told apart
     * by value.
     */
    public static class Exception {
        public static final String CAUSE = "cause";
        public static final String KIND = "kind";
        public static final String MESSAGE = "message";
        public static final String STACKTRACE = "stacktrace";
        public static final String FRAMES = "frames";

        /**
         * Keys for a single stack frame: name, module, source file and line.
         */
        public static class Frame {
            public static final String NAME = "name";
            public static final String MODULE = "module";
            public static final String FILE = "file";
            public static final String LINE = "line";
        }
    }
}
