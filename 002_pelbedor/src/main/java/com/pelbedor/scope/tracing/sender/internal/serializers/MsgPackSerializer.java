package com.pelbedor.scope.tracing.sender.internal.serializers;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pelbedor.scope.tracing.exceptions.SerializerException;
import com.pelbedor.scope.tracing.logger.ScopeLogger;
import com.pelbedor.scope.tracing.reporter.internal.remote.model.ScopeData;

import org.msgpack.jackson.dataformat.MessagePackFactory;
import org.slf4j.Logger;

/**
 * Binary MessagePack output; a second JSON mapper exists only to log a readable copy.
 */
public class MsgPackSerializer implements Serializer<ScopeData> {
    protected static final String APPLICATION_MSGPACK = "application/msgpack";
    private static final ObjectMapper MSGPACK_OBJECT_FACTORY = ObjectMapperFactory.newConfiguredObjectMapper(new MessagePackFactory());
    private static final ObjectMapper JSON_OBJECT_FACTORY = ObjectMapperFactory.newConfiguredObjectMapper();

    private final Logger log = ScopeLogger.INSTANCE;

    @Override
    public byte[] serializeAsBytes(ScopeData scopeData) throws SerializerException {
        // Null input returns null with no logging.
        if (scopeData == null) {
            return null;
        }
        try {
            // Guard avoids the extra JSON serialization when debug logging is off; a failure there
            // also aborts sending.
            if (log.isDebugEnabled()) {
                log.debug("ScopeData sent: {}", JSON_OBJECT_FACTORY.writeValueAsString(scopeData));
            }
            return MSGPACK_OBJECT_FACTORY.writeValueAsBytes(scopeData);
        } catch (JsonProcessingException e) {
            throw new SerializerException("An error occurred serializing ScopeData", e);
        }
    }

    @Override
    public String serializeAsString(ScopeData obj) {
        // Binary output has no String form, so callers such as LoggingSender cannot use this
        // serializer.
        throw new UnsupportedOperationException("MsgPackSerializer cannot serialize to String");
    }

    @Override
    public String getMediaType() {
        return APPLICATION_MSGPACK;
    }
}
