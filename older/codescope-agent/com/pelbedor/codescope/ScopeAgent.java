/*
 * Java agent entry point that first registers a tracer as the OpenTracing global tracer and, only
 * if that succeeds, installs each resolved agent rule on the Instrumentation. premain and
 * agentmain both build the agent from the singleton tracer initializer and rules resolver. They
 * then run execute and add a shutdown hook that closes the global tracer.
 */
package com.pelbedor.codescope;

import com.pelbedor.codescope.rules.AgentRulesResolver;
import com.pelbedor.codescope.rules.ScopeAgentRule;
import com.pelbedor.codescope.rules.ScopeAgentRulesResolver;
import com.pelbedor.codescope.tracing.ScopeTracerInitializer;
import com.pelbedor.codescope.tracing.TracerInitializer;

import io.opentracing.util.GlobalTracer;

import java.lang.instrument.Instrumentation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 					Codescope java agent
 */
public class ScopeAgent {

	private static final Logger LOG = LoggerFactory.getLogger(ScopeAgent.class);

	private final TracerInitializer tracerInitializer;
	private final AgentRulesResolver agentRulesResolver;
	private final Instrumentation instrumentation;

	/**
	 * 			Entry point when the agent is loaded at JVM startup
	 */
	public static void premain(String arg, Instrumentation instrumentation) {
		ScopeAgent scopeAgent = new ScopeAgent(ScopeTracerInitializer.INSTANCE, ScopeAgentRulesResolver.INSTANCE, instrumentation);
		scopeAgent.execute();

		// Runs at JVM shutdown, and is added whether or not execute managed to register a tracer.
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				GlobalTracer.get().close();
			}
		});
	}

	/**
	 * The collaborators come in as parameters, so execute can run with any initializer and
	 * resolver.
	 */
	protected ScopeAgent(TracerInitializer tracerInitializer, AgentRulesResolver agentRulesResolver, Instrumentation instrumentation) {
		this.tracerInitializer = tracerInitializer;
		this.agentRulesResolver = agentRulesResolver;
		this.instrumentation = instrumentation;
	}

	/**
	 * 				Register a Global Tracer and install bytebuddy agent rules
	 */
	protected void execute() {
		boolean registered = tracerInitializer.registerAsGlobalTracer();

		if (!registered) {
			LOG.warn("ScopeTracer could not register as GlobalTracer. CodeScope will not instrument the code.");
			return;
		}

		// Rules are installed in the order the resolver yields them.
		for (ScopeAgentRule rule : agentRulesResolver.resolve()) {
			rule.installOn(instrumentation);
		}
	}

	/**
	 * 			Entry point when the agent is attached to an already running JVM
	 */
	public static void agentmain(String arg, Instrumentation instrumentation) {
		premain(arg, instrumentation);
	}
}
