/*
 * Turns ScopeData into JSON bytes or text through one shared, preconfigured Jackson mapper, and
 * reports the application/json media type. Null input yields null, not the JSON literal, and
 * Jackson processing errors are rethrown as SerializerException.
 */
package com.pelbedor.scope.sender.internal.serializers;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pelbedor.scope.exceptions.SerializerException;
import com.pelbedor.scope.reporter.internal.remote.model.ScopeData;

public class JsonSerializer implements Serializer<ScopeData> {
    protected static final String APPLICATION_JSON = "application/json";
    /**
     * One static mapper serves all instances; a configured ObjectMapper can be shared across
     * threads.
     */
    private static final ObjectMapper OBJECT_MAPPER = ObjectMapperFactory.newConfiguredObjectMapper();

    @Override
    public byte[] serializeAsBytes(ScopeData scopeData) throws SerializerException {
        // A null ScopeData returns null rather than serialized output, so callers must handle a
        // null result.
        if (scopeData == null) {
            return null;
        }
        try {
            return OBJECT_MAPPER.writeValueAsBytes(scopeData);
        } catch (JsonProcessingException e) {
            throw new SerializerException("An error occurred serializing ScopeData", e);
        }
    }

    @Override
    public String serializeAsString(ScopeData scopeData) throws SerializerException {
        if (scopeData == null) {
            return null;
        }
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
