/*
 * Converts an object to bytes or text and names the media type of that output.
 */
package com.pelbedor.scope.sender.internal.serializers;

import com.pelbedor.scope.exceptions.SerializerException;

public interface Serializer<T> {

    byte[] serializeAsBytes(T obj) throws SerializerException;
    String serializeAsString(T obj) throws SerializerException;
    String getMediaType();
}
