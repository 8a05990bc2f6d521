/*
 * Turns ScopeData into MessagePack bytes through a single shared Jackson ObjectMapper backed by
 * MessagePackFactory. It has no text form, and the media type it reports is the one HttpSender
 * sends with each post.
 */
package com.pelbedor.scope.sender.internal.serializers;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pelbedor.scope.exceptions.SerializerException;
import com.pelbedor.scope.reporter.internal.remote.model.ScopeData;

import org.msgpack.jackson.dataformat.MessagePackFactory;

/**
 * Binary MessagePack output.
 */
public class MsgPackSerializer implements Serializer<ScopeData> {
    public static final MsgPackSerializer INSTANCE = new MsgPackSerializer();
    protected static final String APPLICATION_MSGPACK = "application/msgpack";
    /**
     * Created once per class load and shared by every call, so all output uses the same mapper
     * configuration.
     */
    private static final ObjectMapper MSGPACK_OBJECT_MAPPER = ObjectMapperFactory.newConfiguredObjectMapper(new MessagePackFactory());

    @Override
    public byte[] serializeAsBytes(ScopeData scopeData) throws SerializerException {
        // Null input returns null.
        if (scopeData == null) {
            return null;
        }
        try {
            return MSGPACK_OBJECT_MAPPER.writeValueAsBytes(scopeData);
        } catch (JsonProcessingException e) {
            // Jackson's checked exception becomes SerializerException; HttpSender catches it,
            // counts the spans as failed and makes no post.
            throw new SerializerException("An error occurred serializing ScopeData", e);
        }
    }

    @Override
    public String serializeAsString(ScopeData obj) {
        // Binary MessagePack has no string form, so only serializeAsBytes can be used.
        throw new UnsupportedOperationException("MsgPackSerializer cannot serialize to String");
    }

    @Override
    public String getMediaType() {
        return APPLICATION_MSGPACK;
    }
}
