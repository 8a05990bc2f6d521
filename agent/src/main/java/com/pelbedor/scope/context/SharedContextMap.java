package com.pelbedor.scope.context;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A context map shared between threads, with an id to tell instances apart.
 */
public class SharedContextMap extends ConcurrentHashMap<String, Object> {
    /**
     * Random per instance, so two maps with equal contents still differ by id.
     */
    private final String id = UUID.randomUUID().toString();

    public String getId() {
        return id;
    }
}
