package com.pelbedor.scope.logger;

/**
 * The agent's logger. It never writes to the application's stdout.
 */
public interface ScopeLogger {
    /**
     * Method names match the ScopeLoggerLevel constants one to one.
     */
    void trace(String msg);

    void debug(String msg);

    void info(String msg);

    void warn(String msg);

    void error(String msg);
}
