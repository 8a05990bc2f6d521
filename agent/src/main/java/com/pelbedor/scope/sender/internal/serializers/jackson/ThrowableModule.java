package com.pelbedor.scope.sender.internal.serializers.jackson;

import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

/**
 * Writes a Throwable as its toString(): error events carry the Throwable itself, and a bean
 * serialisation would dump its whole stack and cause graph.
 */
public class ThrowableModule extends SimpleModule {

    public ThrowableModule() {
        // Registered on Throwable, it also covers every subclass, because Jackson looks up
        // serializers along the class hierarchy.
        addSerializer(Throwable.class, ToStringSerializer.instance);
    }
}
