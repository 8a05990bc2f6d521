/*
 * Holds string constants used as keys for data recorded on spans, grouped by theme in nested
 * classes; there is no logic.
 */
package com.pelbedor.codescope.tracing.utils;

/*
 * Common keys in order to create Spans with some data inside.
 *
 * All keys are grouped in nested classes by theme.
 */
public class EventKeys {
    public static class General {
        public static final String EVENT = "event";
        public static final String MESSAGE = "message";
        public static final String STACK = "stack";
        public static final String EXCEPTION = "exception";
    }

    public static class Log {
        /**
         * The Log and Error keys carry a dotted prefix, while the General and Exception keys are
         * bare words.
         */
        public static final String LOG_LEVEL = "log.level";
    }

    public static class Error {
        public static final String ERROR_KIND = "error.kind";
        public static final String ERROR_OBJECT = "error.object";
    }

    public static class Exception {
        public static final String CAUSE = "cause";
        public static final String KIND = "kind";
        /**
         * This has the same value as General.MESSAGE, so the two cannot be told apart by value.
         */
        public static final String MESSAGE = "message";
        public static final String STACKTRACE = "stacktrace";
        /**
         * Keys describing a single stack frame, kept inside Exception alongside FRAMES.
         */
        public static class Frame {
            public static final String NAME = "name";
            public static final String MODULE = "module";
            public static final String FILE = "file";
            public static final String LINE = "line";
        }
        public static final String FRAMES = "frames";
    }
}
