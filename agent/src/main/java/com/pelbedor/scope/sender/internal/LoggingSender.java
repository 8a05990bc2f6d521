/*
 * Logs each ScopeData at debug level as its serialized string instead of sending it anywhere. The
 * no-argument constructor delegates with two nulls, so the agent's logger and a new JsonSerializer
 * are used. A serialization failure is rethrown as SenderException; otherwise send reports
 * success.
 */
package com.pelbedor.scope.sender.internal;

import com.pelbedor.scope.exceptions.SenderException;
import com.pelbedor.scope.exceptions.SerializerException;
import com.pelbedor.scope.logger.ScopeLogger;
import com.pelbedor.scope.logger.ScopeLoggerResolver;
import com.pelbedor.scope.reporter.internal.remote.model.ScopeData;
import com.pelbedor.scope.sender.Sender;
import com.pelbedor.scope.sender.internal.serializers.JsonSerializer;
import com.pelbedor.scope.sender.internal.serializers.Serializer;

public class LoggingSender implements Sender {
    private final ScopeLogger logger;
    private final Serializer serializer;

    public LoggingSender() {
        this(null, null);
    }

    public LoggingSender(ScopeLogger logger, Serializer serializer) {
        // Null arguments fall back to the agent's logger and a new JsonSerializer, so both
        // fields are never null.
        this.logger = logger != null ? logger : ScopeLoggerResolver.INSTANCE.get();
        this.serializer = serializer != null ? serializer : new JsonSerializer();
    }

    @Override
    public boolean send(ScopeData scopeData) throws SenderException {
        // Serialization runs before debug is called, so its cost is paid and its errors are thrown
        // even when debug output is disabled.
        try {
            logger.debug(serializer.serializeAsString(scopeData));
        } catch (SerializerException e) {
            throw new SenderException("An error occurred when ScopeData was being serialized.", e);
        }
        // Success is reported whether or not the logger printed anything, since failure only ever
        // shows up as the exception above.
        return true;
    }

    @Override
    public void close() {

    }
}
