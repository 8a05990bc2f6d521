/*
 * Buffers spans for a remote sender and ships them in batches. report turns each span into a
 * ScopeSpan and its ScopeEvents through the object factory and appends them to two separately
 * locked buffers. A batch goes out when either buffer reaches maxBufferSize, and a scheduled
 * thread also flushes every flushInterval milliseconds. flush drains both buffers and submits one
 * ScopeData to a pool of five sender threads, returning a Future of the send result. close marks
 * the reporter finished, waits for a last flush, then shuts down both executors and closes the
 * sender.
 */
package com.pelbedor.scope.tracing.reporter.internal;

import com.pelbedor.scope.tracing.Span;
import com.pelbedor.scope.tracing.logger.ScopeLogger;
import com.pelbedor.scope.tracing.reporter.Reporter;
import com.pelbedor.scope.tracing.reporter.internal.remote.ScopeObjectFactory;
import com.pelbedor.scope.tracing.reporter.internal.remote.model.ScopeData;
import com.pelbedor.scope.tracing.reporter.internal.remote.model.ScopeEvent;
import com.pelbedor.scope.tracing.reporter.internal.remote.model.ScopeSpan;
import com.pelbedor.scope.tracing.sender.Sender;
import com.pelbedor.scope.tracing.sender.internal.NoopSender;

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

    private static final Logger LOGGER = ScopeLogger.INSTANCE;

    private final Sender sender;
    private final ScopeObjectFactory objectFactory;
    private final List<ScopeSpan> scopeSpansBuffer;
    private final List<ScopeEvent> scopeEventBuffer;
    private final int maxBufferSize;
    private final ScheduledExecutorService flushExecServ;
    private final ExecutorService senderExecServ;

    /**
     * volatile so report, called from any thread, sees the flag set by close without locking;
     * spans reported after that are logged and dropped.
     */
    private volatile boolean reporterFinished;

    /**
     * Runs one send on a sender pool thread; its Boolean is what the Future returned by flush
     * yields.
     */
    class SenderCallable implements Callable<Boolean> {

        private final ScopeData scopeData;

        public SenderCallable(ScopeData scopeData) {
            this.scopeData = scopeData;
        }

        @Override
        public Boolean call() throws Exception {
            return sender().send(scopeData);
        }
    }

    class FlushProcessor implements Runnable {
        @Override
        public void run() {
            flush();
        }
    }

    class RemoteReporterThreadFactory implements ThreadFactory {

        private final String threadName;

        RemoteReporterThreadFactory(String threadName) {
            this.threadName = threadName;
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, threadName);
            // Non-daemon threads keep the JVM alive until close shuts the executors down.
            t.setDaemon(false);
            return t;
        }
    }

    public RemoteReporter(Builder builder){
        this.sender = builder.sender;
        this.objectFactory = builder.objectFactory;
        this.scopeSpansBuffer = new ArrayList<ScopeSpan>();
        this.scopeEventBuffer = new ArrayList<ScopeEvent>();
        this.maxBufferSize = builder.maxBufferSize;
        this.flushExecServ = Executors.newScheduledThreadPool(1, new RemoteReporterThreadFactory("scope.RemoteReporter-FlushProcessor"));
        // The first flush runs one interval after construction; scheduleAtFixedRate requires a
        // positive period, so withFlushInterval with zero or less makes this constructor throw
        // IllegalArgumentException.
        this.flushExecServ.scheduleAtFixedRate(new FlushProcessor(), builder.flushInterval, builder.flushInterval, TimeUnit.MILLISECONDS);
        this.senderExecServ = Executors.newFixedThreadPool(5, new RemoteReporterThreadFactory("scope.RemoteReporter-SenderProcessor"));
        this.reporterFinished = false;
    }

    @Override
    public void report(Span span) {
        if(reporterFinished) {
            LOGGER.warn("Span cannot be reported. RemoteReport is finished.");
            return;
        }
        ScopeSpan scopeSpan = objectFactory.createScopeSpan(span);
        List<ScopeEvent> scopeEvents = objectFactory.createScopeEvents(span);
        boolean mustFlush = false;
        synchronized(scopeSpansBuffer) {
            scopeSpansBuffer.add(scopeSpan);
            // With the default limit of 100, the 100th buffered span sets mustFlush; a limit of
            // zero or less flushes on every report.
            mustFlush = scopeSpansBuffer.size() >= maxBufferSize;
        }
        synchronized (scopeEventBuffer) {
            // Events count toward the same limit on their own, so a few spans carrying many events
            // can also trigger a flush.
            scopeEventBuffer.addAll(scopeEvents);
            mustFlush = mustFlush || scopeEventBuffer.size() >= maxBufferSize;
        }
        // flush runs after both locks are released and takes each lock again itself, so items
        // added by other threads meanwhile go in the same batch.
        if(mustFlush){
            flush();
        }
    }

    @Override
    public void close() {
        reporterFinished = true;
        try {
            // The last flush is waited on for up to 10 seconds; a timeout or failed send is only
            // logged and shutdown still proceeds.
            this.flush().get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            LOGGER.error("Reporter could not finish the flush operation.", e);
        } finally {
            try {
                // shutdown lets already queued sends complete while refusing new ones; each wait
                // is capped at 10 seconds and a timeout is only logged.
                this.senderExecServ.shutdown();
                if (!this.senderExecServ.awaitTermination(10, TimeUnit.SECONDS)) {
                    LOGGER.debug("Sender Thread could not terminate. Timeout 10 secs.");
                }
                this.flushExecServ.shutdown();
                if (!this.flushExecServ.awaitTermination(10, TimeUnit.SECONDS)) {
                    LOGGER.debug("Flush Thread could not terminate. Timeout 10 secs.");
                }
                this.sender().close();
            }catch (InterruptedException e) {
                // An interrupt during either wait is rethrown unchecked, and the sender is then
                // not closed.
                throw new RuntimeException(e);
            }
        }
    }

    public Sender sender() {
        return sender;
    }

    public Future<Boolean> flush(){
        final List<ScopeSpan> scopeSpans;
        synchronized (scopeSpansBuffer) {
            // Copy and clear happen under one lock, so no item is sent twice or lost between them.
            scopeSpans = new ArrayList<ScopeSpan>(scopeSpansBuffer);
            scopeSpansBuffer.clear();
        }
        final List<ScopeEvent> scopeEvents;
        synchronized (scopeEventBuffer) {
            scopeEvents = new ArrayList<ScopeEvent>(scopeEventBuffer);
            scopeEventBuffer.clear();
        }
        // After close an empty batch gets an already completed TRUE future; before close even
        // empty batches are submitted, so the timer sends one every interval.
        if(reporterFinished && scopeSpans.isEmpty() && scopeEvents.isEmpty()) {
            return ConcurrentUtils.constantFuture(Boolean.TRUE);
        } else {
            return this.senderExecServ.submit(new SenderCallable(objectFactory.createScopeData(
                    Collections.unmodifiableList(scopeSpans),
                    Collections.unmodifiableList(scopeEvents))));
        }
    }

    public static class Builder {

        private final static int DEFAULT_FLUSH_INTERVAL_MS = 1000;
        private final static int DEFAULT_MAX_BUFFER_SIZE = 100;

        private Sender sender;
        private int flushInterval;
        private int maxBufferSize;
        private ScopeObjectFactory objectFactory;

        /**
         * Private, so every builder starts from newDefault and its defaults.
         */
        private Builder() {}

        public Builder withFlushInterval(int flushInterval) {
            this.flushInterval = flushInterval;
            return this;
        }

        public Builder withMaxBufferSize(int maxBufferSize) {
            this.maxBufferSize = maxBufferSize;
            return this;
        }

        public Builder withScopeObjectFactory(ScopeObjectFactory objectFactory) {
            this.objectFactory = objectFactory;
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
         * Defaults are a NoopSender, a 1000 ms flush interval, a buffer limit of 100 and the
         * shared factory INSTANCE.
         */
        public static Builder newDefault() {
            return new Builder()
                    .withSender(new NoopSender())
                    .withFlushInterval(DEFAULT_FLUSH_INTERVAL_MS)
                    .withMaxBufferSize(DEFAULT_MAX_BUFFER_SIZE)
                    .withScopeObjectFactory(com.pelbedor.scope.tracing.reporter.internal.remote.model.ScopeObjectFactory.INSTANCE);
        }
    }

}
