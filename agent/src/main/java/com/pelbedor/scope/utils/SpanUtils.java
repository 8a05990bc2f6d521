package com.pelbedor.scope.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pelbedor.scope.sender.internal.serializers.ObjectMapperFactory;

import io.opentracing.Span;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public enum SpanUtils {
    INSTANCE;

    private final ObjectMapper objectMapper = ObjectMapperFactory.newConfiguredObjectMapper();

    /**
     * Sets an object as tag value. On spans that are not Scope spans the value is serialized as JSON.
     * Does nothing if the value is null.
     *
     * @param span  the span to tag.
     * @param key   the name of the tag.
     * @param value the tag value.
     */
    public void setTagObject(Span span, String key, Object value) {
        if (value == null) {
            return;
        }
        if (span instanceof com.pelbedor.scope.Span) {
            com.pelbedor.scope.Span spanImpl = (com.pelbedor.scope.Span) span;
            spanImpl.setTag(key, value);
        } else {
            try {
                // Spans from other tracers get the value as a JSON string; a serialization failure
                // is rethrown unchecked.
                span.setTag(key, objectMapper.writeValueAsString(value));
            } catch (JsonProcessingException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Returns null for spans not created by this library.
     */
    public Long getStartTimestampMicros(Span span) {
        if (span instanceof com.pelbedor.scope.Span) {
            com.pelbedor.scope.Span spanImpl = (com.pelbedor.scope.Span) span;
            return spanImpl.getStartMicros();
        }

        return null;
    }

    /**
     * Hashes the sorted values and ignores keys and map order. For example, {a=1,b=2} and
     * {x=2,y=1} both hash "1;2;". Returns the first 8 hex characters of its SHA-1, or "" for an
     * empty map.
     */
    public String hashParameters(Map<String, String> parameters) {
        StringBuilder sb = new StringBuilder();
        List<String> values = new ArrayList<>(parameters.values());
        Collections.sort(values);
        for (String paramValue : values) {
            sb.append(paramValue);
            sb.append(";");
        }

        String paramsValues = sb.toString();
        return StringUtils.isNotEmpty(paramsValues) ? HashUtils.sha1Hex(sb.toString(), 8) : "";
    }
}
