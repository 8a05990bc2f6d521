package com.pelbedor.scope.statistics;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Per coverage session: how many payloads it received and on which threads.
 */
public class CoverageSessionStatistics {
    private final String sessionId;
    private final AtomicInteger registeredCoverageOnSession = new AtomicInteger();
    /**
     * LinkedHashSet keeps threads in first-seen order and lists a repeated thread once. The
     * synchronized wrapper guards single calls only.
     */
    private final Set<String> threadsDescriptions = Collections.synchronizedSet(new LinkedHashSet<String>());

    /**
     * The starting thread is listed, but the payload count starts at 0.
     */
    public CoverageSessionStatistics(String sessionId, String threadId) {
        this.sessionId = sessionId;
        this.threadsDescriptions.add(threadId);
    }

    public void registerCoverageOnSession(String threadId) {
        registeredCoverageOnSession.addAndGet(1);
        threadsDescriptions.add(threadId);
    }

    public String getSessionId() {
        return sessionId;
    }

    public int getRegisteredCoverageOnSession() {
        return registeredCoverageOnSession.get();
    }

    /**
     * Returns the live set; iterating it while another thread adds requires holding the set's own
     * monitor.
     */
    public Iterable<String> getThreadsDescriptions() {
        return threadsDescriptions;
    }
}
