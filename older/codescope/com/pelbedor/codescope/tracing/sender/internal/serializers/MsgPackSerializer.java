/*
 * Encodes ScopeData as MessagePack bytes, labelled application/msgpack. When debug logging is on,
 * it also logs the same object rendered as JSON so it can be read. Both mappers come from
 * ObjectMapperFactory, so the two encodings use the same date and null-map settings.
 */
package com.pelbedor.codescope.tracing.sender.internal.serializers;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pelbedor.codescope.tracing.exceptions.SerializerException;
import com.pelbedor.codescope.tracing.logger.ScopeLogger;
import com.pelbedor.codescope.tracing.reporter.internal.remote.model.ScopeData;

import org.msgpack.jackson.dataformat.MessagePackFactory;
import org.slf4j.Logger;

public class MsgPackSerializer implements Serializer<ScopeData> {
    final protected static String APPLICATION_MSGPACK = "application/msgpack";
    private static final ObjectMapper MSGPACK_OBJECT_MAPPER = ObjectMapperFactory.newConfiguredObjectMapper(new MessagePackFactory());
    /**
     * Used only to build the debug log line; the returned bytes never pass through it.
     */
    private static final ObjectMapper JSON_OBJECT_MAPPER = ObjectMapperFactory.newConfiguredObjectMapper();
    private final Logger log = ScopeLogger.INSTANCE;

    public MsgPackSerializer() { }

    @Override
    public byte[] serializeAsBytes(ScopeData scopeData) throws SerializerException {
        if (scopeData == null) return null;
        try {
            // The guard skips the extra JSON pass when debug is off. When debug is on, a JSON
            // failure ends the call with SerializerException before any MessagePack bytes are
            // produced.
            if (log.isDebugEnabled()) {
                log.debug("ScopeData sent: {}", JSON_OBJECT_MAPPER.writeValueAsString(scopeData));
            }
            return MSGPACK_OBJECT_MAPPER.writeValueAsBytes(scopeData);
        } catch (JsonProcessingException e) {
            throw new SerializerException("An error occurred serializing ScopeData", e);
        }
    }

    @Override
    public String serializeAsString(ScopeData scopeData) {
        // MessagePack is a binary format with no string form, so callers must use
        // serializeAsBytes.
        throw new UnsupportedOperationException("MsgPackSerializer cannot serialize to String");
    }

    @Override
    public String getMediaType() {
        return APPLICATION_MSGPACK;
    }
}
