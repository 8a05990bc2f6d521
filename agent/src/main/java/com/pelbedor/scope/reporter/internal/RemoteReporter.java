/*
 * Buffers finished spans and their events in two bounded queues and ships them in batches to a
 * Sender. report converts a span through the object factory and offers the results to the buffers,
 * flushing on the calling thread when either one is full. A single scheduled thread also flushes
 * at a fixed interval. flush drains both buffers under their own locks and submits one ScopeData
 * batch to a fixed sender pool, with control data and, until a send succeeds, metadata. close
 * stops new reports, flushes a last time, shuts both executors down and then closes the sender.
 */
package com.pelbedor.scope.reporter.internal;

import com.pelbedor.scope.Span;
import com.pelbedor.scope.logger.ScopeLogger;
import com.pelbedor.scope.logger.ScopeLoggerResolver;
import com.pelbedor.scope.reporter.Reporter;
import com.pelbedor.scope.reporter.internal.remote.ScopeControlManager;
import com.pelbedor.scope.reporter.internal.remote.ScopeObjectFactory;
import com.pelbedor.scope.reporter.internal.remote.control.NoopScopeControlManager;
import com.pelbedor.scope.reporter.internal.remote.model.ScopeData;
import com.pelbedor.scope.reporter.internal.remote.model.ScopeEvent;
import com.pelbedor.scope.reporter.internal.remote.model.ScopeSpan;
import com.pelbedor.scope.sender.Sender;
import com.pelbedor.scope.sender.internal.NoopSender;
import com.pelbedor.scope.statistics.Statistics;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.concurrent.ConcurrentUtils;

public class RemoteReporter implements Reporter {

  private static final ScopeLogger LOGGER = ScopeLoggerResolver.INSTANCE.get();

  /**
   * Flush period used whenever the builder's health-check interval equals its default, which is
   * also 1000 ms.
   */
  static final int DATA_FLUSH_INTERVAL_IN_MS = 1000;
  private final Sender sender;
  private final ScopeObjectFactory objectFactory;
  private final ScopeControlManager controlManager;
  /**
   * Bounded by the builder's size. report and flush both lock on the queue object itself, so an
   * offer and a drain never interleave.
   */
  private final BlockingQueue<ScopeSpan> scopeSpansBuffer;
  private final BlockingQueue<ScopeEvent> scopeEventBuffer;
  private final long senderCloseTimeoutMs;

  //Scheduled executor to simulate a timer
  private final ScheduledExecutorService flushExecServ;
  //Executor service to send spans and events
  private final ExecutorService senderExecServ;

  /**
   * Becomes true after the first successful send. Batches planned before that, including several
   * in flight at once, each carry metadata.
   */
  private final AtomicBoolean metadataSent;
  /**
   * Volatile because close sets it on one thread while report and the timer's flush read it on
   * others.
   */
  private volatile boolean reporterFinished;

  public RemoteReporter(Builder builder) {
    this.sender = builder.sender;
    this.objectFactory = builder.objectFactory;
    this.controlManager = builder.controlManager;
    // LinkedBlockingDeque rejects a capacity below 1, so both buffer sizes must be positive.
    this.scopeSpansBuffer = new LinkedBlockingDeque<>(builder.maxBufferSizeSpans);
    this.scopeEventBuffer = new LinkedBlockingDeque<>(builder.maxBufferSizeEvents);
    // For example, an interval of 5000 gives a 5000 ms flush period, while 1000 falls back to
    // DATA_FLUSH_INTERVAL_IN_MS. The value must be positive, because scheduleAtFixedRate rejects a
    // non-positive period.
    int flushIntervalInMs = builder.healthCheckInterval != Builder.DEFAULT_HEALTH_CHECK_INTERVAL_MS
            ? builder.healthCheckInterval
            : DATA_FLUSH_INTERVAL_IN_MS;

    this.flushExecServ = Executors.newScheduledThreadPool(
            1,
            new RemoteReporterThreadFactory("scope.RemoteReporter-FlushProcessor"));
    this.flushExecServ.scheduleAtFixedRate(
            new FlushProcessor(),
            flushIntervalInMs,
            flushIntervalInMs,
            TimeUnit.MILLISECONDS);

    // newFixedThreadPool requires a positive thread count.
    this.senderExecServ = Executors.newFixedThreadPool(
            builder.senderThreadsNum,
            new RemoteReporterThreadFactory("scope.RemoteReporter-SenderProcessor"));

    this.senderCloseTimeoutMs = builder.senderCloseTimeoutMs;

    this.reporterFinished = false;
    this.metadataSent = new AtomicBoolean(Boolean.FALSE);

    Statistics.INSTANCE.registerHealthCheckInterval(builder.healthCheckInterval);
    Statistics.INSTANCE.registerMaxBufferSizeSpans(builder.maxBufferSizeSpans);
    Statistics.INSTANCE.registerMaxBufferSizeEvents(builder.maxBufferSizeEvents);
    Statistics.INSTANCE.registerSenderThreadsNum(builder.senderThreadsNum);
    Statistics.INSTANCE.registerSenderCloseTimeoutMs(builder.senderCloseTimeoutMs);
  }

  @Override
  public void report(Span span) {
    // After close a span is only recorded in the statistics and dropped, never buffered.
    if (this.reporterFinished) {

      Statistics.INSTANCE.registerReportedOutOfTime(
              span.context().toString(),
              objectFactory.createScopeSpan(span));
      LOGGER.warn("Span cannot be reported. RemoteReport is finished. ");
      return;
    }
    Statistics.INSTANCE.registerReportedSpanOnTime(span);

    Queue<ScopeSpan> pendingSpans =
        new ArrayDeque<>(Collections.singletonList(objectFactory.createScopeSpan(span)));
    Queue<ScopeEvent> pendingEvents = new ArrayDeque<>(objectFactory.createScopeEvents(span));

    boolean mustFlush = false;
    ScopeSpan pendingSpan;
    ScopeEvent pendingEvent;
    // Each pass moves at most one span and one event. An item that does not fit goes back to the
    // tail of its pending queue and the buffers are flushed, so the next pass has room. For
    // example, with an event buffer of 1000 holding 999 and a span with two events: pass one
    // stores the span and the first event. Pass two finds the buffer full, re-queues the second
    // event and flushes. Pass three stores it.
    while (pendingSpans.size() > 0 || pendingEvents.size() > 0) {

      synchronized (scopeSpansBuffer) {
        pendingSpan = pendingSpans.poll();
        if (pendingSpan != null && !scopeSpansBuffer.offer(pendingSpan)) {
          pendingSpans.offer(pendingSpan);
          mustFlush = true;
        }
      }

      synchronized (scopeEventBuffer) {
        pendingEvent = pendingEvents.poll();
        if (pendingEvent != null && !scopeEventBuffer.offer(pendingEvent)) {
          pendingEvents.offer(pendingEvent);
          mustFlush = true;
        }
      }

      // The drain runs on this thread, but the send is only submitted; report does not wait on the
      // returned future.
      if (mustFlush) {
        this.flush();
        mustFlush = false;
      }
    }
  }

  @Override
  public void close() {
    // Set before the final flush so that report calls arriving during shutdown stop adding to the
    // buffers.
    this.reporterFinished = true;
    try {
      this.flush();
    } catch (Exception e) {
      LOGGER.error("REPORTER: Reporter could not finish the flush operation. Exception: " + e);
    } finally {
      try {
        senderExecServ.shutdown();
        // Batches already submitted, including the one from the final flush, may run until the
        // timeout. A timeout is only logged.
        if (!senderExecServ.awaitTermination(senderCloseTimeoutMs, TimeUnit.MILLISECONDS)) {
          LOGGER.error(
              "REPORTER: Sender Thread could not terminate. Timeout " + senderCloseTimeoutMs + " ms.");
        }

        flushExecServ.shutdown();
        if (!flushExecServ.awaitTermination(10000, TimeUnit.MILLISECONDS)) {
          LOGGER.error(
              "REPORTER: Flush Thread could not terminate. Timeout 10000 ms.");
        }

        // The sender is closed last, after its worker pool has had time to finish. An interrupt
        // while waiting skips this close and is rethrown as a RuntimeException.
        this.sender().close();
      } catch (InterruptedException e) {
        throw new RuntimeException(e);
      }
    }
  }

  public Sender sender() {
    return sender;
  }

  /**
   * Returns the submitted send's result, or an already-completed true future when nothing is
   * submitted.
   */
  public Future<Boolean> flush() {
    List<ScopeSpan> scopeSpans = new ArrayList<>();
    synchronized (scopeSpansBuffer) {
      ScopeSpan scopeSpan;
      while ((scopeSpan = scopeSpansBuffer.poll()) != null) {
        scopeSpans.add(scopeSpan);
      }
    }

    List<ScopeEvent> scopeEvents = new ArrayList<>();
    synchronized (scopeEventBuffer) {
      ScopeEvent scopeEvent;
      while ((scopeEvent = scopeEventBuffer.poll()) != null) {
        scopeEvents.add(scopeEvent);
      }
    }

    // Only a closed reporter with both buffers empty skips the send. While the reporter runs,
    // every timer tick submits a batch, even one with no spans or events.
    if (!(this.reporterFinished && scopeSpans.isEmpty() && scopeEvents.isEmpty())) {
      Statistics.INSTANCE.registerSendTaskPlanned();
      Map<String, Object> control =
          objectFactory.createScopeControl(controlManager.getControlData());
      // Null once any send has succeeded.
      Map<String, Object> metadata = !metadataSent.get()
              ? objectFactory.createScopeMetadata()
              : null;

      // With more than one sender thread, batches may be sent concurrently and finish in any
      // order.
      return senderExecServ.submit(
              new SenderCallable(
              objectFactory.createScopeData(
                      control,
                      metadata,
                      Collections.unmodifiableList(scopeSpans),
                      Collections.unmodifiableList(scopeEvents))));
    }
    return ConcurrentUtils.constantFuture(Boolean.TRUE);
  }

  class SenderCallable implements Callable<Boolean> {
    private final ScopeData scopeData;

    public SenderCallable(ScopeData scopeData) {
      this.scopeData = scopeData;
    }

    @Override
    public Boolean call() throws Exception {
      // Runs on a sender pool thread. A failed send is reported to the control manager and
      // returned as false; an exception from send propagates into the future instead.
      boolean successSent = sender().send(scopeData);
      if (!metadataSent.get() && successSent) metadataSent.set(true);
      if (!successSent) controlManager.markIngestError();
      return successSent;
    }
  }

  class FlushProcessor implements Runnable {

    @Override
    public void run() {
      flush();
    }
  }

  /**
   * Every thread from one factory gets the same name. Daemon threads do not keep the JVM running
   * if close is never called.
   */
  class RemoteReporterThreadFactory implements ThreadFactory {

    private final String threadName;

    RemoteReporterThreadFactory(String threadName) {
      this.threadName = threadName;
    }

    @Override
    public Thread newThread(Runnable runnable) {
      Thread t = new Thread(runnable, threadName);
      t.setDaemon(true);
      t.setPriority(Thread.MAX_PRIORITY);
      return t;
    }
  }

  /**
   * The constructor is private, so newDefault is the only entry point, and every field starts from
   * a default before any with-call overrides it.
   */
  public static class Builder {

    private static final int DEFAULT_HEALTH_CHECK_INTERVAL_MS = 1000;
    private static final int DEFAULT_MAX_BUFFER_SIZE = 1000;
    private static final int DEFAULT_SENDER_THREADS_NUM = 5;
    private static final int DEFAULT_SENDER_CLOSE_TIMEOUT_MS = 60000;

    private Sender sender;
    private int healthCheckInterval;
    private int maxBufferSizeSpans;
    private int maxBufferSizeEvents;
    private int senderThreadsNum;
    private long senderCloseTimeoutMs;
    private ScopeObjectFactory objectFactory;
    private ScopeControlManager controlManager;

    private Builder() {
    }

    public Builder withHealthCheckInterval(int healthCheckInterval) {
      this.healthCheckInterval = healthCheckInterval;
      // The interval is registered here and again in the RemoteReporter constructor, so statistics
      // hold the latest value set.
      Statistics.INSTANCE.registerHealthCheckInterval(this.healthCheckInterval);
      return this;
    }

    public Builder withMaxBufferSizeSpans(int maxBufferSizeSpans) {
      this.maxBufferSizeSpans = maxBufferSizeSpans;
      return this;
    }

    public Builder withMaxBufferSizeEvents(int maxBufferSizeEvents) {
      this.maxBufferSizeEvents = maxBufferSizeEvents;
      return this;
    }

    public Builder withSenderThreadsNum(int senderThreadsNum) {
      this.senderThreadsNum = senderThreadsNum;
      return this;
    }

    public Builder withSenderCloseTimeoutMs(long senderCloseTimeoutMs) {
      this.senderCloseTimeoutMs = senderCloseTimeoutMs;
      return this;
    }

    public Builder withScopeObjectFactory(ScopeObjectFactory objectFactory) {
      this.objectFactory = objectFactory;
      return this;
    }

    public Builder withScopeControlManager(ScopeControlManager controlManager) {
      this.controlManager = controlManager;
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
     * The defaults send nowhere through NoopSender and use the no-op control manager. Callers
     * replace them through withSender and withScopeControlManager.
     */
    public static Builder newDefault() {
      return new Builder()
              .withSender(new NoopSender())
              .withHealthCheckInterval(DEFAULT_HEALTH_CHECK_INTERVAL_MS)
              .withMaxBufferSizeSpans(DEFAULT_MAX_BUFFER_SIZE)
              .withMaxBufferSizeEvents(DEFAULT_MAX_BUFFER_SIZE)
              .withSenderThreadsNum(DEFAULT_SENDER_THREADS_NUM)
              .withSenderCloseTimeoutMs(DEFAULT_SENDER_CLOSE_TIMEOUT_MS)
              .withScopeObjectFactory(com.pelbedor.scope.reporter.internal.remote.model.ScopeObjectFactory.INSTANCE)
              .withScopeControlManager(NoopScopeControlManager.INSTANCE);
    }
  }
}
