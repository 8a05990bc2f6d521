package com.pelbedor.codescope.tracing.sender.internal;

import com.pelbedor.codescope.tracing.exceptions.SenderException;
import com.pelbedor.codescope.tracing.exceptions.SerializerException;
import com.pelbedor.codescope.tracing.reporter.internal.remote.model.ScopeData;
import com.pelbedor.codescope.tracing.sender.Sender;
import com.pelbedor.codescope.tracing.sender.internal.serializers.JsonSerializer;
import com.pelbedor.codescope.tracing.sender.internal.serializers.Serializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logging sender that writes the tracer data using the SLF4J API.
 */
public class LoggingSender implements Sender {

    private final Logger logger;

    private final Serializer serializer;

    public LoggingSender() {
        // Both nulls make the main constructor fall back to a logger named after this class and a
        // new JsonSerializer.
        this(null, null);
    }

    /**
     * Builds an instance using the provided parameters if any and the default values as follows:
     * - Logger -> sfl4j Logger based on the class name
     * - Serializer -> {@link JsonSerializer}
     *
     * @param logger     {@link Logger} to be used when the {@link ScopeData} object is written.
     * @param serializer {@link Serializer} that will be used to serialize ScopeData object.
     */
    public LoggingSender(Logger logger, Serializer serializer) {
        // Null arguments select the defaults, so callers may pass either one alone.
        this.logger = logger != null ? logger : LoggerFactory.getLogger(getClass());
        this.serializer = serializer != null ? serializer : new JsonSerializer();
    }

    /*
    * Sends the ScopeData through a {@link Logger} using the provided {@link Serializer}
    *
    * @param scopeData ScopeData object.
    * @return always true value;
    * @throws SenderException if the ScopeData object cannot be serialized.
    */
    @Override
    public boolean send(ScopeData scopeData) throws SenderException {
        try {
            // The argument is serialized before debug() checks the level, so the payload is built
            // even when debug output is off. Only SerializerException is wrapped; runtime
            // exceptions propagate.
            logger.debug(serializer.serializeAsString(scopeData));
            // Returns true whether or not the logger actually printed anything.
            return true;
        } catch (SerializerException e) {
            throw new SenderException("An error occurred when ScopeData was being serialized.", e);
        }
    }

    /**
     * <b>NO OP</b>. Neither the logger nor the serializer is owned by this sender, so nothing is released here.
     */
    @Override
    public void close() {
        // NO-OP
    }
}
