package com.pelbedor.scope.propagation.wrappers;

import java.io.Serializable;
import java.util.Map;

/**
 * A message sent together with the trace context of its sender, as TEXT_MAP entries.
 */
public class TracingWrapper implements Serializable {
    private final Object payload;
    private final Map<String, String> headers;

    /**
     * The header map is kept as given, not copied; serializing works only if both payload and map
     * are serializable.
     */
    public TracingWrapper(Object payload, Map<String, String> headers) {
        this.payload = payload;
        this.headers = headers;
    }

    public Object getPayload() {
        return payload;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
