/*
 * Turns a ScopeData into MessagePack bytes for a request body and reports the matching media type;
 * text output is refused. Both mappers are static and shared by every instance: one is built on
 * MessagePackFactory for the payload, and the no-argument one is used only to write a readable
 * copy to the debug log.
 */
package com.pelbedor.codescope.tracing.sender.internal.serializers;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pelbedor.codescope.tracing.exceptions.SerializerException;
import com.pelbedor.codescope.tracing.reporter.internal.remote.model.ScopeData;

import org.msgpack.jackson.dataformat.MessagePackFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serializes ScopeData using MsgPack.
 * <p>
 * Note: when debug logging is enabled, the ScopeData is also written to the logger in its JSON representation.
 * {@link #serializeAsString(ScopeData)} is not supported.
 * </p>
 */
public class MsgPackSerializer implements Serializer<ScopeData> {

    protected static final String APPLICATION_MSGPACK = "application/msgpack";

    private static final ObjectMapper MSGPACK_OBJECT_MAPPER = ObjectMapperFactory.newConfiguredObjectMapper(new MessagePackFactory());

    private static final ObjectMapper JSON_OBJECT_MAPPER = ObjectMapperFactory.newConfiguredObjectMapper();

    private final Logger log = LoggerFactory.getLogger(this.getClass());

    @Override
    public byte[] serializeAsBytes(ScopeData scopeData) throws SerializerException {
        // A null input yields null bytes rather than an exception, so callers must be ready for a
        // null result.
        if (scopeData == null) {
            return null;
        }
        try {
            // The second encoding runs only with debug enabled, so normal sends encode once; with
            // debug on, a failure in the text encoding throws before any bytes are produced.
            if (log.isDebugEnabled()) {
                log.debug("ScopeData sent: {}", JSON_OBJECT_MAPPER.writeValueAsString(scopeData));
            }
            return MSGPACK_OBJECT_MAPPER.writeValueAsBytes(scopeData);
        } catch (JsonProcessingException ex) {
            throw new SerializerException("An error occurred serializing ScopeData", ex);
        }
    }

    @Override
    public String serializeAsString(ScopeData scopeData) {
        // Every call throws, so code that needs text output must be given another serializer.
        throw new UnsupportedOperationException("MsgPackSerializer cannot serialize to String");
    }

    @Override
    public String getMediaType() {
        return APPLICATION_MSGPACK;
    }
}
