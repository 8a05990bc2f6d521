/*
 * Collects, in one process-wide instance, counters and diagnostic records about span lifecycles,
 * coverage sessions, cached runner tests, span sending and reporter settings, and turns them into
 * a text report in getReport. Other code calls the register methods as events happen, and
 * getReport reads everything back under the shared lock. Span maps and the process-end flag are
 * guarded by lock. Several coverage and runner collections are guarded by their own monitors, and
 * getReport takes those inside lock. Duration and throughput are valid only after
 * registerStartScopeExecution and then registerFinishScopeExecution have run, and only if the
 * report is built after that.
 */
package com.pelbedor.scope.statistics;

import com.pelbedor.scope.Span;
import com.pelbedor.scope.SpanContext;
import com.pelbedor.scope.context.SharedContextMap;
import com.pelbedor.scope.jdk.Supplier;
import com.pelbedor.scope.logger.ScopeLogger;
import com.pelbedor.scope.logger.ScopeLoggerLevel;
import com.pelbedor.scope.logger.ScopeLoggerResolver;
import com.pelbedor.scope.reporter.internal.remote.model.ScopeSpan;
import com.pelbedor.scope.settings.ScopeSettingsResolver;
import com.pelbedor.scope.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Being an enum with a single constant, the instance is created once by the class loader and
 * shared by every caller through INSTANCE.
 */
public enum Statistics {

    INSTANCE;

    private static final ScopeLogger LOGGER = ScopeLoggerResolver.INSTANCE.get();

    /**
     * Evaluated once when the enum is initialised, so a later change to the SCOPE_LOGGER_LEVEL
     * setting has no effect. When false, most coverage detail methods record nothing, and
     * getReport skips those details.
     */
    private final boolean traceEnabled = ScopeLoggerLevel.TRACE.equals(ScopeSettingsResolver.INSTANCE.get().getSetting("SCOPE_LOGGER_LEVEL"));

    /**
     * Keyed by class name, each value holding the conflicting file paths; putAll replaces any set
     * already stored under the same class name rather than merging it.
     */
    private final Map<String, Set<String>> conflictFilepathsByClassName = new HashMap<>();

    /**
     * Counted on every call, while runnerCachedTest keeps the matching entries under its own
     * monitor; getReport prints this counter as the total.
     */
    private final AtomicInteger runnerCachedTestCount = new AtomicInteger();
    private final List<String> runnerCachedTest = new ArrayList<>();

    private final List<String> coverageNotDetectedExecutableLines = new ArrayList<>();
    /**
     * Both maps are keyed by a thread's unique id and hold sets of messages; they are filled
     * through registerInThreadMap only when tracing is on.
     */
    private final Map<String, Set<String>> coverageSessionChannelMismatch = new HashMap<>();
    private final Map<String, Set<String>> coverageNullOnMap = new HashMap<>();
    private final AtomicInteger startedCoverageSessions = new AtomicInteger();
    private final AtomicInteger finishedCoverageSessions = new AtomicInteger();
    /**
     * Open sessions keyed by session id. Its monitor also guards finishedCoverageSessionsStats and
     * reportedCoverageLackOfSessionsPerThread, so all three are read and written together.
     */
    private final Map<String, CoverageSessionStatistics> startedCoverageSessionsStats = new HashMap<>();
    private final List<CoverageSessionStatistics> finishedCoverageSessionsStats = new ArrayList<>();
    private final Map<String, AtomicInteger> reportedCoverageLackOfSessionsPerThread = new HashMap<>();
    private final AtomicInteger reportedCoveragePayloadOnSessionClosed = new AtomicInteger();
    private final List<String> reportedCoveragePayloadOnSessionClosedPayloads = new ArrayList<>();
    private final AtomicInteger reportedCoverageLackOfSession = new AtomicInteger();
    private final AtomicInteger reportedCoverageNoneSessionStarted = new AtomicInteger();

    private final AtomicInteger startedSpansAsTest = new AtomicInteger();
    private final AtomicInteger finishedSpansAsTest = new AtomicInteger();
    private final AtomicInteger startedSpans = new AtomicInteger();
    private final AtomicInteger finishedSpans = new AtomicInteger();
    private final AtomicInteger reportedSpans = new AtomicInteger();
    private final AtomicInteger reportedSpansOnTime = new AtomicInteger();
    private final AtomicInteger totalSentSpans = new AtomicInteger();
    private final AtomicInteger successSentSpans = new AtomicInteger();
    private final AtomicInteger failedSentSpans = new AtomicInteger();
    private final AtomicInteger submittedSendTasks = new AtomicInteger();
    private final AtomicInteger executedSendTasks = new AtomicInteger();

    private boolean processEndSentSuccess;
    private String branch;
    private boolean runnerActivation;
    private String logPathFile;
    private boolean coverageActivation;

    private long startScopeExecution;
    private long durationScopeExecution;
    private float throughputSubmittedSendTasks;
    private float throughputExecutedSendTasks;

    private int flushInterval;
    private int maxBufferSizeSpans;
    private int maxBufferSizeEvents;
    private int senderThreadsNum;
    private long senderCloseTimeoutMs;

    /**
     * Keyed by the span context's string form; entries are added on start and removed on finish,
     * so what remains are spans started but not yet finished.
     */
    private final Map<String, Span> notFinishedSpans = new HashMap<>();
    private final Map<String, ScopeSpan> reportedAfterOutOfTime = new HashMap<>();
    private final Map<String, String> trackedStartedAfterOutOfTime = new HashMap<>();
    private final Map<String, String> trackedFinishedAfterOutOfTime = new HashMap<>();

    /**
     * Guards the span maps, processEndSentSuccess and the whole of getReport and cleanUp;
     * collection-specific monitors are always taken inside it, never before it.
     */
    private final Object lock = new Object();

    public void registerSourceCodeConflict(Map<String, Set<String>> conflictFilepathsByClassName){
        // Not synchronized on lock or on the map.
        this.conflictFilepathsByClassName.putAll(conflictFilepathsByClassName);
    }

    public void registerSuccessSentProcessEnd() {
        synchronized (lock) {
            this.processEndSentSuccess = true;
        }
    }

    public void registerBranch(String branch) {
        this.branch = branch;
    }

    public void registerRunnerCachedTest(String platform, String testSuite, String testName){
        // The counter grows even if two calls describe the same test, and the list then holds the
        // entry twice; e.g. ("java", "MySuite", "testA") is stored as "java#MySuite#testA".
        runnerCachedTestCount.addAndGet(1);
        synchronized (runnerCachedTest) {
            runnerCachedTest.add(platform + "#" + testSuite + "#" + testName);
        }
    }

    public void registerRunnerActivation(boolean runnerActivation) {
        this.runnerActivation = runnerActivation;
    }

    public void registerLogPathFile(String logPathFile) {
        this.logPathFile = logPathFile;
    }

    /**
     * The counter grows on every call, but the payload text is kept only under tracing, so the
     * listed payloads can be fewer than the count.
     */
    public void registerCoveragePayloadOnSessionClosed(String payload) {
        reportedCoveragePayloadOnSessionClosed.addAndGet(1);
        if (traceEnabled) {
            synchronized (reportedCoveragePayloadOnSessionClosedPayloads) {
                reportedCoveragePayloadOnSessionClosedPayloads.add(payload);
            }
        }
    }

    public void registerCoverageNotDetectedExecutableLines(String className){
        if (traceEnabled) {
            synchronized (coverageNotDetectedExecutableLines) {
                coverageNotDetectedExecutableLines.add(className);
            }
        }
    }

    /**
     * Groups values per thread: the thread's unique id is the key, and each value goes into a
     * HashSet, so repeating the same message for one thread stores it once. The supplier runs only
     * under tracing and inside the map's monitor, so the message string is built only when it will
     * be kept.
     */
    private void registerInThreadMap(Map<String, Set<String>> threadMap, Thread thread, Supplier<String> valueSupplier) {
        if (traceEnabled) {
            synchronized (threadMap) {
                String threadId = ThreadUtils.getUniqueId(thread);
                String value = valueSupplier.get();
                Set<String> valueStore = threadMap.get(threadId);
                if (valueStore == null) {
                    Set<String> newValueStore = new HashSet<>();
                    newValueStore.add(value);
                    threadMap.put(threadId, newValueStore);
                } else {
                    threadMap.get(threadId).add(value);
                }
            }
        }
    }

    /**
     * The outer trace check avoids creating the anonymous supplier at all when tracing is off;
     * registerInThreadMap checks again.
     */
    public void registerCoverageSessionChannelMismatch(Thread thread, final String activeSessionIdTls, final String activeSessionIdOnChannelRegistration) {
        if (traceEnabled) {
            registerInThreadMap(coverageSessionChannelMismatch, thread, new Supplier<String>() {
                @Override
                public String get() {
                    // For session ids "a" and "b" the stored message reads "TLS [a] != ChannelReg
                    // [b]".
                    return "TLS [" + activeSessionIdTls + "] != ChannelReg [" + activeSessionIdOnChannelRegistration + "]";
                }
            });
        }
    }

    public void registerCoverageNullOnMap(Thread thread, final SharedContextMap map) {
        if (traceEnabled) {
            // The supplier defers map.getId() until registerInThreadMap has taken the monitor and
            // confirmed tracing.
            registerInThreadMap(coverageNullOnMap, thread, new Supplier<String>() {
                @Override
                public String get() {
                    return map.getId();
                }
            });
        }
    }

    /**
     * The count always grows. Under tracing a new statistics object replaces any earlier one with
     * the same session id, so a restarted id loses its earlier threads and payload count.
     */
    public void registerCoverageStartSession(String sessionId, Thread thread){
        startedCoverageSessions.addAndGet(1);
        if (traceEnabled) {
            synchronized (startedCoverageSessionsStats) {
                startedCoverageSessionsStats.put(sessionId, new CoverageSessionStatistics(sessionId, ThreadUtils.getUniqueId(thread)));
            }
        }
    }

    /**
     * Moves the session's statistics from the open map to the finished list. An id that was never
     * started, or was already ended, only raises the finished counter, so the finished total can
     * exceed the number of sessions listed.
     */
    public void registerCoverageEndSession(String sessionId){
        finishedCoverageSessions.addAndGet(1);
        if (traceEnabled) {
            synchronized (startedCoverageSessionsStats) {
                CoverageSessionStatistics coverageStatistics = startedCoverageSessionsStats.remove(sessionId);
                if (coverageStatistics != null) {
                    finishedCoverageSessionsStats.add(coverageStatistics);
                }
            }
        }
    }

    public void registerCoverageActivation(boolean coverageActivation) {
        this.coverageActivation = coverageActivation;
    }

    /**
     * Sorts coverage that arrives outside any session: if at least one session is open it counts
     * as lacking a session, both in total and for this thread; otherwise it counts as arriving
     * when no session was started. Both counters move only under tracing.
     */
    public void registerCoverageOutOfSession(Thread thread){
        if (traceEnabled) {
            synchronized (startedCoverageSessionsStats) {
                if (startedCoverageSessionsStats.size() > 0) {
                    AtomicInteger reportedLackCoverage = reportedCoverageLackOfSessionsPerThread.get(ThreadUtils.getUniqueId(thread));
                    if (reportedLackCoverage == null) {
                        // The first report for a thread creates its counter at 1; later reports
                        // increment the same AtomicInteger.
                        reportedCoverageLackOfSessionsPerThread.put(ThreadUtils.getUniqueId(thread), new AtomicInteger(1));
                    } else {
                        reportedLackCoverage.addAndGet(1);
                    }
                    reportedCoverageLackOfSession.addAndGet(1);
                } else {
                    reportedCoverageNoneSessionStarted.addAndGet(1);
                }
            }
        }
    }

    /**
     * Records the thread against an open session's statistics. An unknown or already-ended session
     * id records nothing and only logs a warning with the thread.
     */
    public void registerCoverageOnSession(String sessionId, Thread thread) {
        if (traceEnabled) {
            synchronized (startedCoverageSessionsStats) {
                CoverageSessionStatistics coverageSessionStatistics = startedCoverageSessionsStats.get(sessionId);
                if (coverageSessionStatistics == null) {
                    LOGGER.warn( "--- Coverage Session Statistics of '" + sessionId +"' is null. " + thread);
                } else {
                    coverageSessionStatistics.registerCoverageOnSession(ThreadUtils.getUniqueId(thread));
                }
            }
        }
    }

    public void registerTrackStartedSpanOutOfTime(Span span){
        synchronized (lock) {
            // Keyed by the context string, so a span tracked twice keeps one entry holding its
            // latest operation name.
            trackedStartedAfterOutOfTime.put(span.context().toString(), span.getOperationName());
        }
    }

    public void registerTrackFinishedSpanOutOfTime(Span span){
        synchronized (lock) {
            trackedFinishedAfterOutOfTime.put(span.context().toString(), span.getOperationName());
        }
    }

    public void registerReportedSpanOnTime(Span span){
        // The parameter is already a Span, so this check returns early only for null, since
        // instanceof is false for null.
        if(!(span instanceof Span)){
            return;
        }
        // Each on-time report raises both the on-time counter and the overall reported total.
        reportedSpansOnTime.addAndGet(1);
        reportedSpans.addAndGet(1);
    }

    /**
     * The overall total counts every call, but the map keeps one entry per context. If one context
     * is reported twice, the total rises by 2 while the out-of-time count shown in the report,
     * taken from the map size, rises by 1.
     */
    public void registerReportedOutOfTime(String context, ScopeSpan scopeSpan){
        synchronized (lock) {
            reportedAfterOutOfTime.put(context, scopeSpan);
        }
        reportedSpans.addAndGet(1);
    }

    public void registerStartedTestSpan(io.opentracing.Span span){
        // Ignores null and any io.opentracing.Span that is not this package's Span.
        if(!(span instanceof Span)){
            return;
        }
        startedSpansAsTest.addAndGet(1);
    }

    public void registerFinishedTestSpan(io.opentracing.Span span){
        if(!(span instanceof Span)){
            return;
        }
        finishedSpansAsTest.addAndGet(1);
    }

    public void registerStartedSpan(io.opentracing.Span span){
        if(!(span instanceof Span)){
            return;
        }
        startedSpans.addAndGet(1);
        synchronized (lock) {
            // The cast is safe after the instanceof check above; the span stays here until
            // registerFinishedSpan removes it under the same key.
            this.notFinishedSpans.put(span.context().toString(), (Span) span);
        }
    }

    public void registerFinishedSpan(io.opentracing.Span span){
        if(!(span instanceof Span)){
            return;
        }
        finishedSpans.addAndGet(1);
        synchronized (lock) {
            // Removing a key that is absent has no effect, so a finish without a matching start
            // only raises the counter.
            this.notFinishedSpans.remove(span.context().toString());
        }
    }

    /**
     * Success and failure each add the batch size to the total too, so the total equals success
     * plus failed, e.g. a batch of 3 sent and a batch of 2 failed give total 5. An empty list adds
     * 0.
     */
    public void registerSuccessSentSpans(List<ScopeSpan> scopeSpans){
        successSentSpans.addAndGet(scopeSpans.size());
        totalSentSpans.addAndGet(scopeSpans.size());
    }

    public void registerFailedSentSpans(List<ScopeSpan> scopeSpans){
        failedSentSpans.addAndGet(scopeSpans.size());
        totalSentSpans.addAndGet(scopeSpans.size());
    }

    public void registerSendTaskPlanned(){
        submittedSendTasks.addAndGet(1);
    }

    public void registerSendTaskExecuted(){
        executedSendTasks.addAndGet(1);
    }

    /**
     * Wall-clock start in milliseconds; registerFinishScopeExecution measures from it.
     */
    public void registerStartScopeExecution(){
        startScopeExecution = System.currentTimeMillis();
    }

    public void registerFinishScopeExecution(){
        // If start was never registered, startScopeExecution is 0 and the duration becomes the
        // full current epoch time.
        durationScopeExecution = System.currentTimeMillis() - startScopeExecution;
        // Tasks per second, e.g. 50 submitted tasks over 2000 ms gives 50 / 2.0 = 25.0. A zero
        // duration makes the float division give Infinity, or NaN when the count is also 0.
        throughputSubmittedSendTasks = submittedSendTasks.get() / (durationScopeExecution / 1000f);
        throughputExecutedSendTasks = executedSendTasks.get() / (durationScopeExecution / 1000f);
    }

    /**
     * Stored as flushInterval and printed as the reporter flush interval in milliseconds.
     */
    public void registerHealthCheckInterval(int flushInterval){
        this.flushInterval = flushInterval;
    }

    public void registerMaxBufferSizeSpans(int maxBufferSizeSpans){
        this.maxBufferSizeSpans = maxBufferSizeSpans;
    }

    public void registerMaxBufferSizeEvents(int maxBufferSizeEvents){
        this.maxBufferSizeEvents = maxBufferSizeEvents;
    }

    public void registerSenderThreadsNum(int senderThreadsNum){
        this.senderThreadsNum = senderThreadsNum;
    }

    public void registerSenderCloseTimeoutMs(long senderCloseTimeoutMs){
        this.senderCloseTimeoutMs = senderCloseTimeoutMs;
    }

    /**
     * Builds the whole report while holding lock, taking per-collection monitors inside it in a
     * fixed order, so writers that hold only a collection monitor are briefly blocked while their
     * section is printed.
     */
    public String getReport(){
        synchronized (lock) {
            // values() is a live view of the map, read below while lock is still held.
            Collection<Span> notFinishedSpans = this.notFinishedSpans.values();
            StringBuilder sb = new StringBuilder();
            sb.append("\n-- Statistics --");
            sb.append("\n---- Source Code Filepath conflicts: ").append(conflictFilepathsByClassName.size());
            // The conflict count is always printed; the class names and their paths only under
            // tracing.
            if (traceEnabled && conflictFilepathsByClassName.size() > 0) {
                for (Map.Entry<String, Set<String>> entry : conflictFilepathsByClassName.entrySet()) {
                    sb.append("\n-------- ").append(entry.getKey());
                    for (String conflict : entry.getValue()) {
                        sb.append("\n------------ ").append(conflict);
                    }
                }
            }
            sb.append("\n---- Reporter Buffer Size Spans: ").append(maxBufferSizeSpans).append(" spans.");
            sb.append("\n---- Reporter Buffer Size Events: ").append(maxBufferSizeEvents).append(" events.");
            sb.append("\n---- Reporter Flush Interval: ").append(flushInterval).append(" ms.");
            sb.append("\n---- Sender Threads Num: ").append(senderThreadsNum).append(" threads.");
            sb.append("\n---- Sender Close Timeout: ").append(senderCloseTimeoutMs).append(" ms.");
            sb.append("\n---- Runner [branch: ").append(branch).append("]: ").append(runnerActivation ? "enabled" : "disabled");
            // Cached tests are listed only when the runner is active; the total comes from the
            // counter, not the list size.
            if (runnerActivation) {
                sb.append("\n-------- Total Cached Tests: ").append(runnerCachedTestCount.get());
                synchronized (runnerCachedTest) {
                    for (String cachedTest : runnerCachedTest) {
                        sb.append("\n----------- ").append(cachedTest);
                    }
                }
            }
            sb.append("\n---- Coverage: ").append(coverageActivation ? "enabled" : "disabled");
            if (coverageActivation) {
                // Appending an AtomicInteger uses its toString, which prints the current value.
                sb.append("\n---- Total Coverage Sessions Started: ").append(startedCoverageSessions);
                sb.append("\n---- Total Coverage Sessions Finished: ").append(finishedCoverageSessions);
                // The details below come from collections filled only when tracing is on; without
                // tracing they would be empty, so they are skipped.
                // Each collection is read under the monitor its writers hold.
                if (traceEnabled) {
                    sb.append("\n---- Total Coverage Payloads On Session Closed: ").append(reportedCoveragePayloadOnSessionClosed);
                    synchronized (reportedCoveragePayloadOnSessionClosedPayloads) {
                        for (String payload : reportedCoveragePayloadOnSessionClosedPayloads) {
                            sb.append("\n-------- ").append(payload);
                        }
                    }
                    // The finished list, open map and per-thread lack counters share this monitor,
                    // so the three sections read a consistent snapshot.
                    synchronized (startedCoverageSessionsStats) {
                        for (CoverageSessionStatistics coverageSessionStatistics : finishedCoverageSessionsStats) {
                            sb.append("\n-------- ").append("Coverage Session Id: ").append(coverageSessionStatistics.getSessionId()).append(".");
                            sb.append("\n----------- ").append("Coverage Payloads: ").append(coverageSessionStatistics.getRegisteredCoverageOnSession()).append(".");
                            sb.append("\n----------- ").append("Coverage Session on Threads:");
                            for (String threadDesc : coverageSessionStatistics.getThreadsDescriptions()) {
                                sb.append("\n-------------- ").append(threadDesc);
                            }
                        }
                        // Sessions still in the open map are those started but never ended.
                        sb.append("\n---- Total Coverage Sessions Not Finished: ").append(startedCoverageSessionsStats.size());
                        for (CoverageSessionStatistics coverageSessionStatistics : startedCoverageSessionsStats.values()) {
                            sb.append("\n-------- ").append("Coverage Session Id: ").append(coverageSessionStatistics.getSessionId()).append(".");
                            sb.append("\n----------- ").append("Coverage Payloads: ").append(coverageSessionStatistics.getRegisteredCoverageOnSession()).append(".");
                            sb.append("\n----------- ").append("Coverage Session on Threads:");
                            for (String threadDesc : coverageSessionStatistics.getThreadsDescriptions()) {
                                sb.append("\n-------------- ").append(threadDesc);
                            }
                        }
                        sb.append("\n---- Coverage Orphan - Required Session: ").append(reportedCoverageLackOfSession).append(" payloads");
                        for (Map.Entry<String, AtomicInteger> entry : reportedCoverageLackOfSessionsPerThread.entrySet()) {
                            sb.append("\n-------- ").append(entry.getKey()).append(": ").append(entry.getValue()).append(" payloads");
                        }
                    }
                    sb.append("\n---- Coverage Orphan - Not Required Session: ").append(reportedCoverageNoneSessionStarted).append(" payloads.");
                    sb.append("\n---- Coverage Not Detected Exec Lines:");
                    synchronized (coverageNotDetectedExecutableLines) {
                        for (String classname : coverageNotDetectedExecutableLines) {
                            sb.append("\n-------- ").append(classname);
                        }
                    }
                    // This section header appears only when at least one thread recorded a
                    // mismatch.
                    synchronized (coverageSessionChannelMismatch) {
                        if (coverageSessionChannelMismatch.size() > 0) {
                            sb.append("\n---- Coverage Session Mismatch (TLS vs Channel)");
                            for (Map.Entry<String, Set<String>> entry : coverageSessionChannelMismatch.entrySet()) {
                                sb.append("\n-------- ").append(entry.getKey());
                                for (String message : entry.getValue()) {
                                    sb.append("\n------------ ").append(message);
                                }
                            }
                        }
                    }
                }
            }
            sb.append("\n---- LogPath File: ").append(logPathFile);
            sb.append("\n---- Process End Sent: ").append(processEndSentSuccess);
            sb.append("\n---- Total Duration: ").append(durationScopeExecution).append(" ms.");
            sb.append("\n---- Test Spans Started: ").append(startedSpansAsTest.get());
            sb.append("\n---- Test Spans Finished: ").append(finishedSpansAsTest.get());
            sb.append("\n---- Total Spans Started: ").append(startedSpans.get());
            sb.append("\n---- Total Spans Finished: ").append(finishedSpans.get());
            sb.append("\n---- Total Spans Reported: ").append(reportedSpans.get());
            sb.append("\n---- Total Spans Reported (On Time): ").append(reportedSpansOnTime.get());
            // This count is the map size, so it can be lower than the number of out-of-time calls
            // counted in the reported total.
            sb.append("\n---- Total Spans Reported (Out Of Time): ").append(reportedAfterOutOfTime.size());

            if (reportedAfterOutOfTime.size() > 0) {
                for (Map.Entry<String, ScopeSpan> entry : reportedAfterOutOfTime.entrySet()) {
                    sb.append("\n-------- [").append(entry.getKey()).append("] operation=").append(entry.getValue().getOperation());
                }
            }
            sb.append("\n---- Total Started Spans tracked (Out Of Time): ").append(trackedStartedAfterOutOfTime.size());
            if (trackedStartedAfterOutOfTime.size() > 0) {
                for (Map.Entry<String, String> entry : trackedStartedAfterOutOfTime.entrySet()) {
                    sb.append("\n-------- [").append(entry.getKey()).append("] operation=").append(entry.getValue());
                }
            }
            sb.append("\n---- Total Finished Spans tracked (Out Of Time): ").append(trackedFinishedAfterOutOfTime.size());
            if (trackedFinishedAfterOutOfTime.size() > 0) {
                for (Map.Entry<String, String> entry : trackedFinishedAfterOutOfTime.entrySet()) {
                    sb.append("\n-------- [").append(entry.getKey()).append("] operation=").append(entry.getValue());
                }
            }
            sb.append("\n---- Total Send Tasks Submitted: ").append(submittedSendTasks.get());
            sb.append("\n---- Total Send Tasks Executed: ").append(executedSendTasks.get());
            sb.append("\n---- Throughput Send Tasks Submitted: ").append(throughputSubmittedSendTasks).append(" tasks/sec");
            sb.append("\n---- Throughput Send Tasks Executed: ").append(throughputExecutedSendTasks).append(" tasks/sec");
            sb.append("\n---- Total Spans Sent: ").append(totalSentSpans.get());
            sb.append("\n---- Total Spans Sent Success: ").append(successSentSpans.get());
            sb.append("\n---- Total Spans Sent Failed: ").append(failedSentSpans.get());

            // Not-finished spans are listed whether tracing is on or off.
            sb.append("\n---- Total Spans Not Finished: ").append(notFinishedSpans.size());
            int i = 1;
            for (Span span : notFinishedSpans) {
                String traceKind = span.getBaggageItem("trace.kind");
                String parentId = ((SpanContext) span.context()).toParentSpanId();
                // A span counts as a test span only if it has no parent span id and its baggage
                // item trace.kind is "test"; "test".equals also handles a missing baggage item.
                boolean isTestSpan = parentId == null && "test".equals(traceKind);
                // Entries are numbered from 1 in the map's iteration order, which HashMap leaves
                // unspecified.
                sb.append("\n" + i + "-------- ").append(span.getOperationName()).
                        append(", ").append("IsTestSpan: ").append(isTestSpan)
                        .append(", ").append(span.getTags().get("test.suite"))
                        .append("#").append(span.getTags().get("test.name"))
                        .append(" [").append(span.context()).append("]");
                i++;
            }
            return sb.toString();
        }
    }

    /**
     * Resets counters, settings and span maps under lock. Fields not touched here, such as branch,
     * logPathFile, the coverage session counters and maps, and the per-thread and mismatch
     * records, keep their values after a cleanUp.
     */
    protected void cleanUp(){
        synchronized (lock) {
            processEndSentSuccess = false;
            coverageActivation = false;
            runnerActivation = false;
            startedSpansAsTest.set(0);
            finishedSpansAsTest.set(0);
            startedSpans.set(0);
            finishedSpans.set(0);
            successSentSpans.set(0);
            failedSentSpans.set(0);
            totalSentSpans.set(0);
            submittedSendTasks.set(0);
            executedSendTasks.set(0);
            reportedSpans.set(0);
            reportedSpansOnTime.set(0);
            startScopeExecution = 0;
            reportedCoveragePayloadOnSessionClosed.set(0);
            durationScopeExecution = 0;
            throughputSubmittedSendTasks = 0;
            throughputExecutedSendTasks = 0;
            flushInterval = 0;
            maxBufferSizeSpans = 0;
            maxBufferSizeEvents = 0;
            senderThreadsNum = 0;
            senderCloseTimeoutMs = 0;
            reportedAfterOutOfTime.clear();
            notFinishedSpans.clear();
            // runnerCachedTest is cleared under its own monitor as well, matching how its writers
            // lock it.
            synchronized (runnerCachedTest) {
                runnerCachedTest.clear();
            }
            runnerCachedTestCount.set(0);
            trackedStartedAfterOutOfTime.clear();
            trackedFinishedAfterOutOfTime.clear();
            conflictFilepathsByClassName.clear();
            reportedCoveragePayloadOnSessionClosedPayloads.clear();
        }
    }

    /**
     * Returns the live counter, so callers see later updates and can change it.
     */
    protected AtomicInteger getStartedSpansAsTest() {
        return startedSpansAsTest;
    }

    protected AtomicInteger getFinishedSpansAsTest() {
        return finishedSpansAsTest;
    }

    protected AtomicInteger getStartedSpans() {
        return startedSpans;
    }

    protected AtomicInteger getFinishedSpans() {
        return finishedSpans;
    }

    /**
     * Returns the map itself, so a caller reading it does not hold lock while spans start and
     * finish.
     */
    protected Map<String, Span> getNotFinishedSpans() {
        return notFinishedSpans;
    }

    public AtomicInteger getFailedSentSpans() {
        return failedSentSpans;
    }

    public AtomicInteger getTotalSentSpans() {
        return totalSentSpans;
    }

    public AtomicInteger getSuccessSentSpans() {
        return successSentSpans;
    }

    /**
     * Key-set size equals the map size; it is read without taking lock.
     */
    public Integer getNotFinishedSpansNum() {
        return getNotFinishedSpans().keySet().size();
    }

    public String getLogPathFile() {
        return logPathFile;
    }
}
