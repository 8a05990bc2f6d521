package com.pelbedor.scope.coverage.instrumentation;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.jacoco.core.instr.Instrumenter;
import org.jacoco.core.runtime.RuntimeData;
import org.jacoco.core.runtime.SystemPropertiesRuntime;

/**
 * The JaCoCo runtime, started on first use. Instrumented classes reach their probes through a
 * system property, so no class of the agent has to be visible to the application's class loaders.
 * The original bytes of each instrumented class are kept for the analysis.
 */
public enum CoverageRuntime {
    INSTANCE;

    private final RuntimeData data = new RuntimeData();
    private final Instrumenter instrumenter;
    private final ConcurrentMap<String, byte[]> originals = new ConcurrentHashMap<>();

    /**
     * Runs on first use of INSTANCE. A startup failure thrown here surfaces as
     * ExceptionInInitializerError, and every later use of CoverageRuntime fails.
     */
    CoverageRuntime() {
        SystemPropertiesRuntime runtime = new SystemPropertiesRuntime();
        try {
            runtime.startup(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        instrumenter = new Instrumenter(runtime);
    }

    public byte[] instrument(String internalName, byte[] original) {
        // Stored before instrumenting so the analysis can read the uninstrumented bytes; a later
        // call with the same name replaces them.
        originals.put(internalName, original);
        try {
            return instrumenter.instrument(original, internalName);
        } catch (IOException e) {
            // Wrapped as unchecked; CoverageClassFileTransformer catches it and leaves the class
            // unchanged.
            throw new IllegalStateException(e);
        }
    }

    public byte[] original(String internalName) {
        return originals.get(internalName);
    }

    public RuntimeData data() {
        return data;
    }
}
