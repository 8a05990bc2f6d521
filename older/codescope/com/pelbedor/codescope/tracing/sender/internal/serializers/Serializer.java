/*
 * Contract for turning a value into bytes or text, paired with the media type that names the
 * encoding used.
 */
package com.pelbedor.codescope.tracing.sender.internal.serializers;

import com.pelbedor.codescope.tracing.exceptions.SerializerException;

public interface Serializer<T> {
    byte[] serializeAsBytes(T object) throws SerializerException;
    String serializeAsString(T object) throws SerializerException;
    String getMediaType();
}
