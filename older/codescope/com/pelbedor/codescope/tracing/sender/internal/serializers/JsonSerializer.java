/*
 * Turns a ScopeData object into JSON bytes or a JSON string using one shared Jackson mapper, and
 * reports its content type as application/json. Jackson failures are rethrown as
 * SerializerException with the original cause attached.
 */
package com.pelbedor.codescope.tracing.sender.internal.serializers;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pelbedor.codescope.tracing.exceptions.SerializerException;
import com.pelbedor.codescope.tracing.reporter.internal.remote.model.ScopeData;

public class JsonSerializer implements Serializer<ScopeData> {
    final protected static String APPLICATION_JSON = "application/json";
    /**
     * Shared by all instances; a configured Jackson mapper can be used for writing from several
     * threads without locking.
     */
    private static final ObjectMapper OBJECT_MAPPER = ObjectMapperFactory.newConfiguredObjectMapper();

    public JsonSerializer() {
    }

    @Override
    public byte[] serializeAsBytes(ScopeData scopeData) throws SerializerException {
        // Null input yields null rather than the JSON text null, so callers must handle a null
        // result.
        if (scopeData == null) return null;
        try {
            return OBJECT_MAPPER.writeValueAsBytes(scopeData);
        } catch (JsonProcessingException e) {
            throw new SerializerException("An error occurred serializing ScopeData", e);
        }
    }

    @Override
    public String serializeAsString(ScopeData scopeData) throws SerializerException {
        if (scopeData == null) return null;
        try {
            return OBJECT_MAPPER.writeValueAsString(scopeData);
        } catch (JsonProcessingException e) {
            throw new SerializerException("An error occurred serializing ScopeData", e);
        }
    }

    @Override
    public String getMediaType() {
        return APPLICATION_JSON;
    }
}
