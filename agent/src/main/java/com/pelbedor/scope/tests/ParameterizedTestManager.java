/*
 * Process-wide registry, held by the single enum instance, that maps test keys to parameter data
 * in one concurrent map shared by all threads.
 */
package com.pelbedor.scope.tests;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public enum ParameterizedTestManager {
    INSTANCE;

    private final ConcurrentMap<ParameterizedTestDataKey, ParameterizedTestData> parameterized = new ConcurrentHashMap<>();

    public ParameterizedTestData put(ParameterizedTestDataKey key, ParameterizedTestData value) {
        // Returns the value that was previously stored under the key, or null if there was none;
        // ConcurrentHashMap rejects null keys and values.
        return parameterized.put(key, value);
    }

    public ParameterizedTestData get(ParameterizedTestDataKey key) {
        return parameterized.get(key);
    }

    public void remove(ParameterizedTestDataKey key) {
        parameterized.remove(key);
    }
}
