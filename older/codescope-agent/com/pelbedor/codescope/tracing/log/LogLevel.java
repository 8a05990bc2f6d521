/*
 * Severity levels for log traces, with NOTSET standing for no level.
 */
package com.pelbedor.codescope.tracing.log;

public enum LogLevel {
    NOTSET,
    ERROR,
    WARN,
    INFO,
    DEBUG,
    TRACE;
}
