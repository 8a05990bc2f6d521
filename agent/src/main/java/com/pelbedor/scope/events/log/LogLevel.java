/*
 * Log severities; a null level in LogEvent's builder becomes NOTSET.
 */
package com.pelbedor.scope.events.log;

public enum LogLevel {
    NOTSET,
    ERROR,
    WARNING,
    INFO,
    DEBUG,
    VERBOSE
}
