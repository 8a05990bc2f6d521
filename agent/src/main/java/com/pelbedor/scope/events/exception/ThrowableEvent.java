/*
 * Immutable event built through its Builder. Each with-call sets one field and returns the same
 * builder. build() copies the builder's current values into a new event, and any field never set
 * stays null.
 */
package com.pelbedor.scope.events.exception;

/**
 * A throwable to log on a span, with its event type and the source link of the user code.
 */
public class ThrowableEvent {

    private final String eventType;
    private final Throwable throwable;
    private final String source;

    private ThrowableEvent(Builder builder) {
        eventType = builder.eventType;
        throwable = builder.throwable;
        source = builder.source;
    }

    public String getEventType() {
        return eventType;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public String getSource() {
        return source;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * A builder can be reused. Later builds see the changes made since, while events built earlier
     * keep the values they were built with.
     */
    public static class Builder {

        private String eventType;
        private Throwable throwable;
        private String source;

        public Builder withEventType(String eventType) {
            this.eventType = eventType;
            return this;
        }

        public Builder withThrowable(Throwable throwable) {
            this.throwable = throwable;
            return this;
        }

        public Builder withSource(String source) {
            this.source = source;
            return this;
        }

        public ThrowableEvent build() {
            return new ThrowableEvent(this);
        }
    }
}
