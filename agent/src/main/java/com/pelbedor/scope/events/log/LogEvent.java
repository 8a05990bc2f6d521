/*
 * Immutable holder for one log record's logger name, module, message, level and marker, filled
 * through a fluent Builder whose build copies the current builder values into a new event. The
 * level is stored as the enum constant's name string. Any field left unset is null, and the level
 * is null only when withLogLevel was never called.
 */
package com.pelbedor.scope.events.log;

public class LogEvent {

    private final String loggerName;
    private final String loggerModule;
    private final String message;
    private final String logLevel;
    private final String logMarker;

    /**
     * Values are copied at construction, so changing the builder afterwards does not alter events
     * already built, and one builder can build several events.
     */
    private LogEvent(Builder builder) {
        loggerName = builder.loggerName;
        loggerModule = builder.loggerModule;
        message = builder.message;
        logLevel = builder.logLevel;
        logMarker = builder.logMarker;
    }

    public String getLoggerName() {
        return loggerName;
    }

    public String getLoggerModule() {
        return loggerModule;
    }

    public String getMessage() {
        return message;
    }

    public String getLogLevel() {
        return logLevel;
    }

    public String getLogMarker() {
        return logMarker;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        private String loggerName;
        private String loggerModule;
        private String message;
        private String logLevel;
        private String logMarker;

        public Builder withLoggerName(String loggerName) {
            this.loggerName = loggerName;
            return this;
        }

        public Builder withLoggerModule(String loggerModule) {
            this.loggerModule = loggerModule;
            return this;
        }

        public Builder withMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * A null level is recorded as "NOTSET", so passing null still yields a level string.
         */
        public Builder withLogLevel(LogLevel logLevel) {
            if (logLevel == null) {
                this.logLevel = LogLevel.NOTSET.name();
                return this;
            }
            this.logLevel = logLevel.name();
            return this;
        }

        public Builder withLogMarker(String logMarker) {
            this.logMarker = logMarker;
            return this;
        }

        public LogEvent build() {
            return new LogEvent(this);
        }
    }
}
