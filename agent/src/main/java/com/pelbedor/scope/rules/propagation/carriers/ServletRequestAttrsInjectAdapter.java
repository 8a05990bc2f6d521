/*
 * Serves as an OpenTracing TextMap carrier for injection only. Each key/value pair the tracer puts
 * is stored as an attribute on a request held as a plain Object, which is reached through
 * reflection, so the class names no servlet type.
 */
package com.pelbedor.scope.rules.propagation.carriers;

import com.pelbedor.scope.jdk.reflection.ReflectionContext;

import io.opentracing.propagation.TextMap;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;

public class ServletRequestAttrsInjectAdapter implements TextMap {
    private final Object servletRequest;

    public ServletRequestAttrsInjectAdapter(Object servletRequest) {
        this.servletRequest = servletRequest;
    }

    @Override
    public Iterator<Map.Entry<String, String>> iterator() {
        // Reading is not supported, so trying to extract from this carrier fails immediately.
        throw new UnsupportedOperationException("Should be used only with tracer#inject()");
    }

    @Override
    public void put(String key, String value) {
        try {
            // Calls setAttribute(String, Object) on the request reflectively
            final Method setAttributeMethod =
                    ReflectionContext.INSTANCE.getScopeMethod(
                            servletRequest.getClass().getName(),
                            servletRequest.getClass().getClassLoader(),
                            "setAttribute",
                            new Class[]{String.class, Object.class});

            setAttributeMethod.invoke(this.servletRequest, key, value);
        } catch (Exception e) {
            // Any lookup or invoke failure, including an exception from setAttribute itself,
            // reaches the inject caller unchecked.
            throw new RuntimeException(e);
        }
    }
}
