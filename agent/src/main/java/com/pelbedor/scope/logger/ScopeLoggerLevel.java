package com.pelbedor.scope.logger;

/**
 * From the most to the least verbose.
 */
public enum ScopeLoggerLevel {
    /**
     * These ordinals set the order used when filtering against SCOPE_LOGGER_LEVEL.
     */
    TRACE,
    DEBUG,
    INFO,
    WARN,
    ERROR
}
