package com.pelbedor.scope.tracing.sender.internal;

import com.pelbedor.scope.tracing.exceptions.SenderException;
import com.pelbedor.scope.tracing.exceptions.SerializerException;
import com.pelbedor.scope.tracing.logger.ScopeLogger;
import com.pelbedor.scope.tracing.reporter.internal.remote.model.ScopeData;
import com.pelbedor.scope.tracing.sender.Sender;
import com.pelbedor.scope.tracing.sender.internal.serializers.JsonSerializer;
import com.pelbedor.scope.tracing.sender.internal.serializers.Serializer;

import org.slf4j.Logger;

public class LoggingSender implements Sender {
    private final Logger logger;
    private final Serializer serializer;

    public LoggingSender() {
        this(null, null);
    }

    public LoggingSender(Logger logger, Serializer serializer) {
        // Null arguments fall back to the shared ScopeLogger and a new JsonSerializer, so both
        // fields are never null.
        this.logger = logger != null ? logger : ScopeLogger.INSTANCE;
        this.serializer = serializer != null ? serializer : new JsonSerializer();
    }

    @Override
    public boolean send(ScopeData scopeData) throws SenderException {
        try {
            // Serialization runs even when debug is off, so a SerializerException is still thrown
            // and wrapped.
            logger.debug(serializer.serializeAsString(scopeData));
        } catch (SerializerException e) {
            throw new SenderException("An error occurred when ScopeData was being serialized.", e);
        }
        // Always true once serialization succeeds; nothing is sent anywhere.
        return true;
    }

    @Override
    public void close() {

    }
}
