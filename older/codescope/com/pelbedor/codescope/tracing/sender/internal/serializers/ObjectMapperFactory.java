/*
 * Builds Jackson mappers that share one setup, writing JSON by default or another format through a
 * supplied factory.
 */
package com.pelbedor.codescope.tracing.sender.internal.serializers;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.threetenbp.ThreeTenModule;

public class ObjectMapperFactory {

    public static ObjectMapper newConfiguredObjectMapper() {
        // Passing a null factory makes Jackson fall back to its default JSON factory.
        return newConfiguredObjectMapper(null);
    }

    public static ObjectMapper newConfiguredObjectMapper(JsonFactory jsonFactory) {
        final ObjectMapper objMapper = new ObjectMapper(jsonFactory);
        // Registers serializers for threetenbp date and time types.
        objMapper.registerModule(new ThreeTenModule());
        // Dates are written as ISO-8601 text instead of numeric timestamps.
        objMapper.configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);
        // Map entries whose value is null are left out of the output.
        objMapper.configure(SerializationFeature.WRITE_NULL_MAP_VALUES, false);
        return objMapper;
    }
}
