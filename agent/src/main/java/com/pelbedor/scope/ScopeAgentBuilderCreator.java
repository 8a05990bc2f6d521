/*
 * Holds one shared Byte Buddy AgentBuilder, built once in the static initializer and handed out by
 * the single enum constant's getInstance. The builder retransforms already-loaded classes without
 * changing their class format, skips type validation, adds no type initializers, and ignores some
 * types.
 */
package com.pelbedor.scope;

import static net.bytebuddy.matcher.ElementMatchers.any;
import static net.bytebuddy.matcher.ElementMatchers.nameStartsWith;

import com.pelbedor.scope.agent.ScopeClassLoaderMatcher;

import net.bytebuddy.ByteBuddy;
import net.bytebuddy.agent.builder.AgentBuilder;
import net.bytebuddy.dynamic.scaffold.TypeValidation;

public enum ScopeAgentBuilderCreator implements AgentBuilderCreator {
  INSTANCE;

  private static final AgentBuilder AGENT_BUILDER;

  static {
    AGENT_BUILDER = new AgentBuilder.Default(new ByteBuddy().with(TypeValidation.DISABLED))
        .disableClassFormatChanges()
        .with(AgentBuilder.InitializationStrategy.NoOp.INSTANCE)
        .with(AgentBuilder.TypeStrategy.Default.REDEFINE)
        .with(AgentBuilder.RedefinitionStrategy.RETRANSFORMATION)
        .ignore(
            any(),
            ScopeClassLoaderMatcher.skipClassLoader())
        .or(nameStartsWith("com.sun.proxy"))
        .or(nameStartsWith("ch.qos.logback"))
        .or(nameStartsWith("net.bytebuddy"))
        .or(nameStartsWith("io.opentracing"))
        .or(nameStartsWith("com.pelbedor.scope"));
  }

  @Override
  public AgentBuilder getInstance() {
    return AGENT_BUILDER;
  }
}
