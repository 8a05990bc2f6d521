package com.pelbedor.codescope.tracing.events.log;

/**
 * Defines log levels or severities.
 *
 */
public enum LogLevel {
    /**
     * NOTSET is the level the log factories use when none is given.
     */
    NOTSET, ERROR, WARN, INFO, DEBUG, TRACE
}
