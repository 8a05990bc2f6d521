/*
 * Starts the tracing agent when the JVM loads it, at startup through premain or on attach through
 * agentmain, and runs its setup once, guarded by the initialized flag. premain puts the bundled
 * bootstrap jar on the bootstrap class path, resolves local settings and then remote settings from
 * them, builds a ScopeAgent and calls execute. execute registers the tracer and, as each setting
 * allows, a global runner, a coverage reporter, initializers and instrumentation rules. When
 * execute yields a tracer, a shutdown hook closes it and prints a console summary built from
 * Statistics; otherwise a console message explains why nothing will be reported.
 */
package com.pelbedor.scope;

import com.pelbedor.scope.bootstrap.ContextStrategy;
import com.pelbedor.scope.bootstrap.ContextTrampoline;
import com.pelbedor.scope.coverage.GlobalCoverageReporter;
import com.pelbedor.scope.coverage.instrumentation.CoverageAgentBuilderCreator;
import com.pelbedor.scope.coverage.reporter.impl.CoverageReporterImplFactory;
import com.pelbedor.scope.coverage.rules.ScopeCoverageAgentRule;
import com.pelbedor.scope.initializers.Initializer;
import com.pelbedor.scope.initializers.InitializersResolver;
import com.pelbedor.scope.initializers.ScopeInitializersResolver;
import com.pelbedor.scope.logger.ScopeLogger;
import com.pelbedor.scope.logger.ScopeLoggerResolver;
import com.pelbedor.scope.rules.AgentRulesResolver;
import com.pelbedor.scope.rules.CoverageAgentRulesResolver;
import com.pelbedor.scope.rules.RunnerAgentRulesResolver;
import com.pelbedor.scope.rules.ScopeAgentRule;
import com.pelbedor.scope.rules.ScopeAgentRulesResolver;
import com.pelbedor.scope.rules.ScopeCoverageAgentRulesResolver;
import com.pelbedor.scope.rules.ScopeRunnerAgentRulesResolver;
import com.pelbedor.scope.runner.ScopeGlobalRunner;
import com.pelbedor.scope.runner.ScopeRunnerFilter;
import com.pelbedor.scope.runner.impl.ScopeRunnerImplFactory;
import com.pelbedor.scope.runner.rules.ScopeRunnerAgentRule;
import com.pelbedor.scope.settings.ScopeSettings;
import com.pelbedor.scope.settings.ScopeSettingsResolver;
import com.pelbedor.scope.settings.credentials.CredentialsUtils;
import com.pelbedor.scope.settings.credentials.ScopeCredentials;
import com.pelbedor.scope.settings.remote.ScopeRemoteSettings;
import com.pelbedor.scope.settings.remote.ScopeRemoteSettingsResolver;
import com.pelbedor.scope.statistics.Statistics;
import com.pelbedor.scope.utils.ResourceUtils;
import com.pelbedor.scope.utils.StringUtils;
import com.pelbedor.scope.utils.props.SystemProps;
import com.pelbedor.scope.utils.reports.ReportURLUtils;

import io.opentracing.Tracer;
import io.opentracing.util.GlobalTracer;

import java.lang.instrument.Instrumentation;
import java.util.jar.JarFile;

import net.bytebuddy.agent.builder.AgentBuilder;

public class ScopeAgent {
  private static final ScopeLogger LOG = ScopeLoggerResolver.INSTANCE.get();
  private final TracerRegister tracerRegisterAsGlobalTracer;
  private final Tracer tracer;
  private final ScopeSettings settings;
  private final ScopeRemoteSettings remoteSettings;
  private final InitializersResolver initializersResolver;
  private final AgentRulesResolver agentRulesResolver;
  private final CoverageAgentRulesResolver coverageAgentRulesResolver;
  private final RunnerAgentRulesResolver runnerAgentRulesResolver;
  private final AgentBuilder coverageInstrumentation;
  private final Instrumentation instrumentation;

  /**
   * Process-wide guard shared by premain and agentmain, so a second load or attach in the same JVM
   * does nothing.
   */
  private static Boolean initialized = false;

  public static void premain(String arg, final Instrumentation instrumentation) throws Exception {
    synchronized (initialized) {
      if (!initialized) {

        // The jar is extracted from the agent's resources to a temporary file and appended to the
        // bootstrap search path; this must come first, because the checks below require
        // ContextStrategy and ContextTrampoline to resolve from it.
        instrumentation.appendToBootstrapClassLoaderSearch(
            new JarFile(ResourceUtils.INSTANCE.getResourceAsTempFile("bootstrap.jar")));

        // A class whose loader is not the bootstrap loader makes startup fail here with a
        // RuntimeException, before any settings or tracer are created.
        checkLoadedByBootstrapClassloader(ContextStrategy.class);
        checkLoadedByBootstrapClassloader(ContextTrampoline.class);

        // ScopeSettings
        final ScopeSettings settings =
            ScopeSettingsResolver.INSTANCE.get();

        // ScopeSettingsRemote
        final ScopeRemoteSettings remoteSettings =
            ScopeRemoteSettingsResolver.INSTANCE.get(
                settings);

        // Settings on startup
        settings.printSettings(LOG);
        // Both settings sets are logged before the agent is built, so they appear in the log even
        // when the tracer later fails to start.
        remoteSettings.printSettings(LOG);

        // ScopeAgent initialization
        final ScopeAgent scopeAgent =
            new ScopeAgent(
                ScopeTracerCreator.INSTANCE,
                ScopeTracerRegisterAsGlobalTracer.INSTANCE,
                ScopeInitializersResolver.INSTANCE,
                ScopeAgentRulesResolver.INSTANCE,
                ScopeCoverageAgentRulesResolver.INSTANCE,
                ScopeRunnerAgentRulesResolver.INSTANCE,
                settings,
                remoteSettings,
                CoverageAgentBuilderCreator
                    .INSTANCE.create(),
                instrumentation);

        // A null result means tracer creation returned null; execute then skipped every
        // registration and instrumentation step.
        Tracer localTracer = scopeAgent.execute();

        // Set before the started and not-started branches, so the property is true even when no
        // tracer runs.
        System.setProperty("SCOPE_AGENT_IS_EXECUTING", "true");

        // Read once here so the shutdown hook and the failure messages below point at the same log
        // file.
        final String logPathFile = Statistics.INSTANCE.getLogPathFile();

        if (localTracer != null) {
          LOG.info("** ScopeAgent started [ " + SystemProps.AGENT_ID + " ] **");

          // Marks the start of execution in the statistics report; the hook pairs it with
          // registerFinishScopeExecution.
          Statistics.INSTANCE.registerStartScopeExecution();

          // Shutdown hook to close tracer and finish reporter
          // The hook is registered only for a started tracer. It closes the tracer first, so
          // statistics read afterwards include the spans flushed on close.
          Runtime.getRuntime()
              .addShutdownHook(
                  new Thread() {
                    @Override
                    public void run() {
                      // SCOPE_TESTING_MODE is read when the hook runs, from the settings object
                      // captured at startup.
                      boolean testingMode =
                          (boolean) settings.getSetting("SCOPE_TESTING_MODE");

                      // The agent's own tracer is closed, also when another tracer was registered
                      // globally first.
                      localTracer.close();
                      // The counters below are snapshots taken after finish is registered; any
                      // span activity after this point is not reflected in the summary.
                      Statistics.INSTANCE.registerFinishScopeExecution();
                      String statisticsReport = Statistics.INSTANCE.getReport();
                      int totalSent = Statistics.INSTANCE.getTotalSentSpans().get();
                      int failedSent = Statistics.INSTANCE.getFailedSentSpans().get();
                      int notFinished = Statistics.INSTANCE.getNotFinishedSpansNum();

                      // The console report appears only in testing mode and when at least one span
                      // was sent; otherwise only the closing log lines are written.
                      if (testingMode && totalSent > 0) {
                        // SCOPE_DSN is read again from the resolver rather than from the captured
                        // settings; its API endpoint and the agent id build the report URL printed
                        // below.
                        ScopeCredentials
                            credentials =
                                CredentialsUtils
                                    .INSTANCE
                                    .extractFromDSN(
                                        (String)
                                            ScopeSettingsResolver.INSTANCE
                                                .get()
                                                .getSetting("SCOPE_DSN"));

                        System.out.println("\n** Scope Test Report **\n");
                        // The three branches split on failed sends and unfinished spans; when both
                        // are positive none matches and only the header above is printed.
                        if (failedSent == 0 && notFinished == 0) {
                          // Everything went fine
                          System.out.println("Access the detailed test report for this build at:");
                          System.out.println(
                              "\t"
                                  + ReportURLUtils.INSTANCE.getReportURL(
                                      credentials.getApiEndpoint(), SystemProps.AGENT_ID));

                        } else if (failedSent > 0 && notFinished == 0) {
                          // Example: 10 spans sent with 3 failed prints the partial-results URL; 3
                          // sent with 3 failed skips it and prints only the log hint.
                          System.out.println("There was a problem sending data to Scope.");
                          // Spans were sent but some failed

                          if (totalSent > failedSent) {
                            // And some of them OK => We have some info to show to the user
                            System.out.println("Partial results for this build are available at:");
                            System.out.println(
                                "\t"
                                    + ReportURLUtils.INSTANCE.getReportURL(
                                        credentials.getApiEndpoint(), SystemProps.AGENT_ID));
                          }
                          System.out.println(
                              "Check the agent logs at "
                                  + logPathFile
                                  + " for more information.\n\n");
                        } else if (failedSent == 0 && notFinished > 0) {
                          // Reached when every send succeeded but some started spans never
                          // finished, for example 5 sent, 0 failed and 2 not finished.
                          System.out.println("There was a problem capturing data from Scope Agent.");
                          System.out.println(
                              "Partial results for this build can be available at:");
                          System.out.println(
                              "\t"
                                  + ReportURLUtils.INSTANCE.getReportURL(
                                      credentials.getApiEndpoint(), SystemProps.AGENT_ID));
                          System.out.println(
                              "Check the agent logs at "
                                  + logPathFile
                                  + " for more information.\n\n");
                        }
                      }
                      // The full statistics report goes only to debug logging, after the console
                      // summary.
                      LOG.info("** ScopeAgent finished [ " + SystemProps.AGENT_ID + " ] **");
                      LOG.debug(statisticsReport);
                    }
                  });
        } else {
          // Without a tracer, an empty SCOPE_DSN is treated as the expected cause and reported as
          // such; any other case is reported as a startup failure that points to the log file.
          if (StringUtils.isEmpty(
              (String)
                  ScopeSettingsResolver.INSTANCE
                      .get()
                      .getSetting("SCOPE_DSN"))) {
            System.out.println("SCOPE_DSN not defined, test results will not be sent to Scope.");
            System.out.println(
                "Developing locally? Try out Scratchpad! https://app.devtool.example/local-dev/");
          } else {
            System.out.println("ScopeAgent could not be started successfully.");
            System.out.println(
                "Check the agent logs at " + logPathFile + " for more information.\n\n");
          }
        }
        // Reached on both the started and not-started paths, so a failed start is not retried by a
        // later attach.
        initialized = true;
      }
    }
  }

  /**
   * Dependencies are passed in rather than looked up, so premain supplies the singleton
   * implementations; the tracer is built here from the settings and may be null, which execute
   * treats as not started.
   */
  protected ScopeAgent(
      TracerCreator tracerCreator,
      TracerRegister tracerRegisterAsGlobalTracer,
      InitializersResolver initializersResolver,
      AgentRulesResolver agentRulesResolver,
      CoverageAgentRulesResolver coverageAgentRulesResolver,
      RunnerAgentRulesResolver runnerAgentRulesResolver,
      ScopeSettings settings,
      ScopeRemoteSettings remoteSettings,
      AgentBuilder coverageInstrumentation,
      Instrumentation instrumentation) {
    this.tracerRegisterAsGlobalTracer = tracerRegisterAsGlobalTracer;
    this.tracer = tracerCreator.create(settings);
    this.settings = settings;
    this.remoteSettings = remoteSettings;
    this.initializersResolver = initializersResolver;
    this.agentRulesResolver = agentRulesResolver;
    this.coverageAgentRulesResolver = coverageAgentRulesResolver;
    this.runnerAgentRulesResolver = runnerAgentRulesResolver;
    this.coverageInstrumentation = coverageInstrumentation;
    this.instrumentation = instrumentation;
  }

  /**
   * Returns the tracer after registration and installation, or null with no side effects when none
   * was created. Steps run in a fixed order: ScopeGlobalTracer registration, the runner, coverage,
   * the optional GlobalTracer registration, and finally initializers and agent rules, each gated
   * by its own setting.
   */
  protected Tracer execute() {
    if (tracer == null) {
      return null;
    }
    // registerIfAbsent leaves an already registered ScopeGlobalTracer in place, and its outcome is
    // not checked here.
    ScopeGlobalTracer.registerIfAbsent(tracer);

    String branch = (String) settings.getSetting("SCOPE_BRANCH");
    Statistics.INSTANCE.registerBranch(branch);

    boolean mustSetGlobalTracer = (boolean) settings.getSetting("SCOPE_TRACER_GLOBAL");
    boolean isAutoInstrument = (boolean) settings.getSetting("SCOPE_INSTRUMENTATION_ENABLED");

    try {
      // The filter decides from the settings whether runner instrumentation applies; an
      // IllegalArgumentException from it or from runner creation is caught below.
      boolean mustInstrumentForRunner =
          ScopeRunnerFilter.INSTANCE.mustApplyRunner(this.settings);
      Statistics.INSTANCE.registerRunnerActivation(mustInstrumentForRunner);

      if (mustInstrumentForRunner) {
        boolean runnerRegistered =
            ScopeGlobalRunner.registerIfAbsent(
                ScopeRunnerImplFactory.INSTANCE.create(
                    this.remoteSettings));

        // Runner rules are installed only when this agent's runner became the global one;
        // otherwise the existing runner stays and nothing is instrumented for it.
        if (!runnerRegistered) {
          LOG.warn(
              "Scope Runner could not be registered as ScopeGlobalRunner. Registered runner as Global: "
                  + ScopeGlobalRunner.get());
        } else {
          for (ScopeRunnerAgentRule rule : this.runnerAgentRulesResolver.resolve()) {
            LOG.debug("--- Installed " + rule);
            rule.installOn(instrumentation);
          }
        }
      }
    } catch (IllegalArgumentException e) {
      // Overrides any activation already recorded above, so statistics show the runner as inactive
      // after the error; startup then continues with coverage.
      Statistics.INSTANCE.registerRunnerActivation(false);
      LOG.error(e.getMessage());
    }

    boolean mustInstrumentForCoverage = (boolean) settings.getSetting("SCOPE_CODE_PATH_ENABLED");
    Statistics.INSTANCE.registerCoverageActivation(mustInstrumentForCoverage);

    if (mustInstrumentForCoverage) {
      boolean coverageReporterRegistered =
          GlobalCoverageReporter.registerIfAbsent(
              CoverageReporterImplFactory.INSTANCE.create(this.settings));
      // As with the runner, coverage instrumentation happens only when this agent's reporter was
      // newly registered as the global one.
      if (!coverageReporterRegistered) {
        LOG.warn(
            "Scope CoverageReporter could not be registered as GlobalCoverageReporter. Registered reporter as Global: "
                + GlobalCoverageReporter.get());
      } else {
        // The base coverage AgentBuilder is installed before the individual coverage rules.
        coverageInstrumentation.installOn(instrumentation);
        for (ScopeCoverageAgentRule rule : this.coverageAgentRulesResolver.resolve()) {
          LOG.debug("--- Installed " + rule);
          rule.installOn(instrumentation);
        }
      }
    }

    // Registration is attempted only when SCOPE_TRACER_GLOBAL is true, and a refusal is logged
    // without stopping startup.
    if (mustSetGlobalTracer && !tracerRegisterAsGlobalTracer.registerAsGlobalTracer(tracer)) {
      LOG.warn(
          "ScopeTracer could not be registered as GlobalTracer. Registered tracer as Global: "
              + GlobalTracer.get());
    }

    if (isAutoInstrument) {
      // Initializers run before the agent rules are installed, and both only when
      // SCOPE_INSTRUMENTATION_ENABLED is true.
      for (Initializer initializer : initializersResolver.resolve()) {
        LOG.debug("--- Executed " + initializer);
        initializer.run();
      }

      for (ScopeAgentRule rule : agentRulesResolver.resolve()) {
        LOG.debug("--- Installed " + rule);
        rule.installOn(instrumentation);
      }
    }

    return tracer;
  }

  /**
   * The bootstrap loader is reported as a null ClassLoader, so any non-null loader means the class
   * came from somewhere else.
   */
  private static void checkLoadedByBootstrapClassloader(final Class<?> clazz) {
    if (clazz.getClassLoader() != null) {
      throw new RuntimeException(clazz.getName() + " must be loaded by bootstrap classloader");
    }
  }

  /**
   * Entry point for attaching to a running JVM; it shares premain's guard, so an attach after a
   * startup load does nothing.
   */
  public static void agentmain(final String arg, final Instrumentation instrumentation)
      throws Exception {
    premain(arg, instrumentation);
  }
}
