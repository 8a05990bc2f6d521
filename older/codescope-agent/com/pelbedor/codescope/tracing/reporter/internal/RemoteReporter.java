/*
 * Buffers finished spans and their events, converted to ScopeSpan and ScopeEvent objects, and
 * ships them in batches through a Sender. report appends to two lists, each guarded by its own
 * lock, and triggers a flush when either list reaches maxBufferSize. A single scheduler thread
 * also calls flush every flushInterval milliseconds. flush moves each buffer's contents into a
 * copy, wraps both copies into ScopeData and hands it to a five-thread pool that calls
 * sender.send, so batches can be sent concurrently. close sets the finished flag, waits for a last
 * flush, then shuts down both pools and closes the sender.
 */
package com.pelbedor.codescope.tracing.reporter.internal;

import com.pelbedor.codescope.tracing.Span;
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
import org.slf4j.LoggerFactory;

/**
 * Reporter that sent a {@link Span} into a remote place using the provided {@link Sender}.
 * <p>
 * This reporter does not send the Span immediately, instead it stores them in a buffer
 * and then it flush the buffer using the given {@link Sender} after certain interval of time, or
 * if the buffer size reach the max size.
 *
 */
public class RemoteReporter implements Reporter {

    private final Logger log = LoggerFactory.getLogger(getClass());

    private final Sender sender;
    private final ScopeObjectFactory scopeObjectFactory;
    private final List<ScopeSpan> scopeSpansBuffer;
    private final List<ScopeEvent> scopeEventBuffer;
    private final int maxBufferSize;
    private final ScheduledExecutorService flushExecServ;
    private final ExecutorService senderExecServ;

    /**
     * Volatile, so the flag set by close is seen by report and flush running on other threads.
     */
    private volatile boolean reporterFinished;

    public RemoteReporter(Builder builder) {
        this.sender = builder.sender;
        this.scopeObjectFactory = builder.scopeObjectFactory;
        this.scopeSpansBuffer = new ArrayList<ScopeSpan>();
        this.scopeEventBuffer = new ArrayList<ScopeEvent>();
        this.maxBufferSize = builder.maxBufferSize;
        this.flushExecServ = Executors.newScheduledThreadPool(1, new RemoteReporterThreadFactory("codescope.RemoteReporter-FlushProcessor"));
        // scheduleAtFixedRate rejects a non-positive period, so flushInterval must be above zero
        // or construction throws; the first scheduled flush runs one interval after construction.
        this.flushExecServ.scheduleAtFixedRate(new FlushProcessor(), builder.flushInterval, builder.flushInterval, TimeUnit.MILLISECONDS);
        this.senderExecServ = Executors.newFixedThreadPool(5, new RemoteReporterThreadFactory("codescope.RemoteReporter-SenderProcessor"));
        this.reporterFinished = false;
    }

    @Override
    public void report(Span span) {
        if (reporterFinished) {
            log.warn("Span cannot be reported. RemoteReport is finished.");
            return;
        }

        // Conversion happens before any lock is taken, which keeps the synchronized blocks short.
        final ScopeSpan scopeSpan = scopeObjectFactory.createScopeSpan(span);
        final List<ScopeEvent> scopeEvents = scopeObjectFactory.createScopeEvents(span);

        boolean mustFlush = false;
        synchronized (scopeSpansBuffer) {
            scopeSpansBuffer.add(scopeSpan);
            mustFlush = scopeSpansBuffer.size() >= maxBufferSize;
        }

        // Each buffer is checked separately against the same limit; with maxBufferSize 100, a span
        // carrying 3 events, reported while 98 events are buffered, brings the events to 101 and
        // triggers a flush even if few spans are held.
        synchronized (scopeEventBuffer) {
            scopeEventBuffer.addAll(scopeEvents);
            mustFlush = mustFlush || scopeEventBuffer.size() >= maxBufferSize;
        }

        // On the reporting thread, flush only copies the buffers and submits the batch; the send
        // itself runs on the sender pool.
        if (mustFlush) {
            flush();
        }
    }

    @Override
    public void close() {
        // Setting the flag first stops new reports from being accepted before the final flush
        // drains the buffers.
        reporterFinished = true;
        try {
            final Future<Boolean> flushFuture = flush();
            // Waits at most ten seconds for the last batch; a timeout or a send failure is only
            // logged, and the finally block still releases the pools and the sender.
            flushFuture.get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            log.error("Reporter could not finish the flush operation.", e);
        } finally {
            // shutdown stops accepting new tasks but does not interrupt tasks already running.
            senderExecServ.shutdown();
            flushExecServ.shutdown();
            sender.close();
        }
    }

    /**
     * Each buffer is copied and cleared inside its own lock, so every entry goes into exactly one
     * batch; because the two buffers are drained under separate locks, a span and its events can
     * land in different batches.
     */
    private Future<Boolean> flush() {
        List<ScopeSpan> scopeSpans;
        synchronized (scopeSpansBuffer) {
            scopeSpans = new ArrayList<ScopeSpan>(scopeSpansBuffer);
            scopeSpansBuffer.clear();
        }

        List<ScopeEvent> scopeEvents;
        synchronized (scopeEventBuffer) {
            scopeEvents = new ArrayList<ScopeEvent>(scopeEventBuffer);
            scopeEventBuffer.clear();
        }

        // This shortcut applies only after close; while the reporter runs, every flush submits
        // ScopeData even when both lists are empty, and the scheduled flush discards the returned
        // Future.
        if (reporterFinished && scopeSpans.isEmpty() && scopeEvents.isEmpty()) {
            return ConcurrentUtils.constantFuture(true);
        }

        return senderExecServ.submit(new SenderCallable(
                        scopeObjectFactory.createScopeData(Collections.unmodifiableList(scopeSpans), Collections.unmodifiableList(scopeEvents)))
        );
    }

    /**
     * Flush processor that flushes the buffer at scheduled interval into the parent executor service.
     */
    class FlushProcessor implements Runnable {
        public void run() {
            flush();
        }
    }

    /**
     * Wraps one batch so the send runs on the sender pool; the Future from submit carries send's
     * Boolean result or its exception.
     */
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

        /**
         * Every thread gets the same name, and daemon status keeps these pools from holding the
         * JVM open at exit.
         */
        public Thread newThread(Runnable runnable) {
            final Thread thread = new Thread(runnable, threadName);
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

        /**
         * Private, so newDefault is the only way to obtain a Builder, and every Builder starts
         * from its defaults.
         */
        private Builder() {

        }

        public Builder withFlushInterval(int flushInterval) {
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

        public Builder withSender(Sender sender) {
            this.sender = sender;
            return this;
        }

        public RemoteReporter build() {
            return new RemoteReporter(this);
        }

        /**
         * Defaults are a NoopSender, a 1000 ms flush interval, a buffer limit of 100 and a new
         * ScopeObjectFactory; any later with- call overrides one of them.
         */
        public static Builder newDefault() {
            return new Builder()
                    .withSender(new NoopSender())
                    .withFlushInterval(DEFAULT_FLUSH_INTERVAL_MS)
                    .withMaxBufferSize(DEFAULT_MAX_BUFFER_SIZE)
                    .withScopeObjectFactory(new ScopeObjectFactory());
        }
    }

}
