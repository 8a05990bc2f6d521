package com.pelbedor.scope.logger;

import com.pelbedor.scope.statistics.Statistics;

public enum ScopeLoggerResolver {
    INSTANCE;

    /**
     * Set once, under the lock of get; the monitor is reentrant, so the nested call returns this
     * logger.
     */
    private ScopeLogger logger;

    /**
     * The logger is stored before its path is registered: Statistics, initialised by that call,
     * asks for the logger again and must get this one.
     */
    public synchronized ScopeLogger get() {
        if (logger == null) {
            FileScopeLogger fileLogger = new FileScopeLogger();
            logger = fileLogger;
            Statistics.INSTANCE.registerLogPathFile(fileLogger.getLogPathFile());
        }
        return logger;
    }
}
