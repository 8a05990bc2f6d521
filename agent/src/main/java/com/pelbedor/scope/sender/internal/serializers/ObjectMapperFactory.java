/*
 * Builds Jackson ObjectMappers with ThreeTen date types and a Throwable module registered, dates
 * written as text, null map values dropped and empty beans allowed.
 */
package com.pelbedor.scope.sender.internal.serializers;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.threetenbp.ThreeTenModule;
import com.pelbedor.scope.sender.internal.serializers.jackson.ThrowableModule;

public class ObjectMapperFactory {

    public static ObjectMapper newConfiguredObjectMapper() {
        // A null factory lets ObjectMapper create its own default JsonFactory.
        return newConfiguredObjectMapper(null);
    }

    public static ObjectMapper newConfiguredObjectMapper(JsonFactory jsonFactory) {
        ObjectMapper objMapper = new ObjectMapper(jsonFactory);

        objMapper.registerModule(new ThreeTenModule());
        objMapper.registerModule(new ThrowableModule());

        // Dates become ISO-style strings instead of numeric timestamps.
        objMapper.configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);
        objMapper.configure(SerializationFeature.WRITE_NULL_MAP_VALUES, false);
        // A type with no serializable properties is written as an empty object instead of raising
        // an error.
        objMapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
        return objMapper;
    }
}
