/*
 * Batches spans and their events in two shared buffers and ships them through a Sender on a pool
 * of five daemon threads. report converts each span via the ScopeObjectFactory, appends to both
 * buffers and flushes when either reaches maxBufferSize; one scheduled thread also flushes every
 * flushInterval milliseconds. flush empties both buffers and submits one ScopeData batch to the
 * sender pool. close is meant to be the last call: it marks the reporter finished, waits up to ten
 * seconds for a final flush, then shuts down both pools and the sender.
 */
package com.pelbedor.codescope.tracing.reporter.internal;

import com.pelbedor.codescope.tracing.Span;
import com.pelbedor.codescope.tracing.logger.ScopeLogger;
import com.pelbedor.codescope.tracing.reporter.Reporter;
import com.pelbedor.codescope.tracing.reporter.internal.remote.model.ScopeData;
import com.pelbedor.codescope.tracing.reporter.internal.remote.model.ScopeEvent;
import com.pelbedor.codescope.tracing.reporter.internal.remote.model.ScopeObjectFactory;
import com.pelbedor.codescope.tracing.reporter.internal.remote.model.ScopeSpan;
import com.pelbedor.codescope.tracing.sender.Sender;
import com.pelbedor.codescope.tracing.sender.internal.NoopSender;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.concurrent.ConcurrentUtils;
import org.slf4j.Logger;

public class RemoteReporter implements Reporter {

    private final Logger log = ScopeLogger.INSTANCE;
    private final Sender sender;
    private final ScopeObjectFactory scopeObjectFactory;
    /**
     * Each buffer is guarded by locking on the list itself; report and flush take the two locks
     * one after the other, never both at once.
     */
    private final List<ScopeSpan> scopeSpansBuffer;
    private final List<ScopeEvent> scopeEventBuffer;
    private final int maxBufferSize;
    private final ScheduledExecutorService flushExecServ;
    private final ExecutorService senderExecServ;
    /**
     * Volatile so a close on one thread stops report and changes flush behaviour on other threads
     * without locking.
     */
    private volatile boolean reporterFinished;

    public RemoteReporter(Builder builder) {
        sender = builder.sender;
        scopeObjectFactory = builder.scopeObjectFactory;

        scopeSpansBuffer = new ArrayList<>();
        scopeEventBuffer = new ArrayList<>();

        maxBufferSize = builder.maxBufferSize;

        // Creating executor service with 1 threads.
        flushExecServ = Executors.newScheduledThreadPool(1, new RemoteReporterThreadFactory("codescope.RemoteReporter-FlushProcessor"));
        // The first periodic flush happens one interval after construction; a flushInterval of
        // zero or less makes scheduleAtFixedRate throw IllegalArgumentException, so the builder
        // value must be positive.
        flushExecServ.scheduleAtFixedRate(new FlushProcessor(), builder.flushInterval, builder.flushInterval, TimeUnit.MILLISECONDS);

        // Creating executor service with 5 threads.
        senderExecServ = Executors.newFixedThreadPool(5, new RemoteReporterThreadFactory("codescope.RemoteReporter-SenderProcessor"));

        reporterFinished = false;
    }

    @Override
    public void report(Span span) {
        // Spans reported after close are dropped with a warning rather than buffered.
        if (reporterFinished) {
            log.warn("Span cannot be reported. RemoteReport is finished.");
            return;
        }

        final ScopeSpan scopeSpan = scopeObjectFactory.createScopeSpan(span);
        final List<ScopeEvent> scopeEvents = scopeObjectFactory.createScopeEvents(span);

        boolean mustFlush = false;

        synchronized (scopeSpansBuffer) {
            scopeSpansBuffer.add(scopeSpan);
            mustFlush = scopeSpansBuffer.size() >= maxBufferSize;
        }
        synchronized (scopeEventBuffer) {
            scopeEventBuffer.addAll(scopeEvents);
            // Either buffer reaching the limit flushes both: with the default 100, adding the
            // hundredth span or reaching 100 events triggers it. A limit of zero or less flushes
            // on every report.
            mustFlush = mustFlush || scopeEventBuffer.size() >= maxBufferSize;
        }

        if (mustFlush) {
            flush();
        }
    }

    @Override
    public void close() {
        reporterFinished = true;
        // A timeout, interruption or sender failure is only logged; the finally block still shuts
        // both pools down and closes the sender.
        try {
            // Give 10 seconds to send remaining events...
            flush().get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            log.error("Reporter could not finish the flush operation.", e);
        } finally {
            // shutdown refuses new submissions but lets already queued send tasks run; their
            // daemon threads do not hold the JVM open.
            senderExecServ.shutdown();
            flushExecServ.shutdown();
            sender.close();
        }
    }

    /**
     * Copies and clears each buffer under its own lock, so spans and events reported in between
     * may land in different batches.
     */
    private Future<Boolean> flush() {
        List<ScopeSpan> scopeSpans;
        synchronized(scopeSpansBuffer) {
            scopeSpans = new ArrayList<>(scopeSpansBuffer);
            scopeSpansBuffer.clear();
        }

        List<ScopeEvent> scopeEvents;
        synchronized(scopeEventBuffer) {
            scopeEvents = new ArrayList<>(scopeEventBuffer);
            scopeEventBuffer.clear();
        }

        // Only after close is an empty batch skipped; while running, every call, including each
        // periodic one with nothing buffered, submits a batch.
        if (reporterFinished && scopeSpans.isEmpty() && scopeEvents.isEmpty()) {
            return ConcurrentUtils.constantFuture(Boolean.TRUE);
        }

        return senderExecServ.submit(new SenderCallable(scopeObjectFactory.createScopeData(Collections.unmodifiableList(scopeSpans), Collections.unmodifiableList(scopeEvents))));
    }

    class FlushProcessor implements Runnable {
        @Override
        public void run() {
            flush();
        }
    }

    class SenderCallable implements Callable<Boolean> {

        private final ScopeData scopeData;

        public SenderCallable(ScopeData scopeData) {
            this.scopeData = scopeData;
        }

        @Override
        public Boolean call() throws Exception {
            return sender.send(scopeData);
        }
    }

    class RemoteReporterThreadFactory implements ThreadFactory {

        private final String threadName;

        RemoteReporterThreadFactory(String threadName) {
            this.threadName = threadName;
        }

        @Override
        public Thread newThread(Runnable task) {
            Thread thread = new Thread(task, threadName);
            // Daemon threads let the JVM exit even if close is never called; every thread from one
            // factory gets the same name.
            thread.setDaemon(true);
            return thread;
        }
    }

    public static class Builder {

        private static final int DEFAULT_FLUSH_INTERVAL_MS = 1000;
        private static final int DEFAULT_MAX_BUFFER_SIZE = 100;
        private Sender sender;
        private int flushInterval;
        private int maxBufferSize;
        private ScopeObjectFactory scopeObjectFactory;

        private Builder() {}

        public Builder withFlushInterval(final int flushInterval) {
            this.flushInterval = flushInterval;
            return this;
        }

        public Builder withMaxBufferSize(int maxBufferSize) {
            this.maxBufferSize = maxBufferSize;
            return this;
        }

        public Builder withScopeObjectFactory(ScopeObjectFactory scopeObjectFactory) {
            this.scopeObjectFactory = scopeObjectFactory;
            return this;
        }

        public Builder withSender(final Sender sender) {
            this.sender = sender;
            return this;
        }

        public RemoteReporter build() {
            return new RemoteReporter(this);
        }

        /**
         * The only way to obtain a Builder, since its constructor is private; defaults are a
         * NoopSender, a 1000 ms interval and a buffer limit of 100, each overridable before build.
         */
        public static RemoteReporter.Builder newDefault() {
            return new RemoteReporter.Builder()
                    .withSender(new NoopSender())
                    .withFlushInterval(DEFAULT_FLUSH_INTERVAL_MS)
                    .withMaxBufferSize(DEFAULT_MAX_BUFFER_SIZE)
                    .withScopeObjectFactory(new ScopeObjectFactory());
        }
    }
}
