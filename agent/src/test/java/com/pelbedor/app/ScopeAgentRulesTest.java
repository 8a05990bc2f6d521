package com.pelbedor.app;

import static net.bytebuddy.matcher.ElementMatchers.named;
import static org.assertj.core.api.Assertions.assertThat;

import com.pelbedor.scope.ScopeAgentBuilderCreator;
import com.pelbedor.scope.agent.ScopeAppliedRulesManager;
import com.pelbedor.scope.agent.ScopeClassLoaderMatcher;
import com.pelbedor.scope.rules.AbstractComposedScopeAgentRule;
import com.pelbedor.scope.rules.AbstractScopeAgentRule;

import java.util.Collections;
import java.util.Map;

import net.bytebuddy.agent.ByteBuddyAgent;
import net.bytebuddy.agent.builder.AgentBuilder;
import net.bytebuddy.asm.Advice;
import net.bytebuddy.description.method.MethodDescription;
import net.bytebuddy.description.type.TypeDescription;
import net.bytebuddy.matcher.ElementMatcher;

import org.junit.Test;

/**
 * The rule API on an application class: outside com.pelbedor.scope, which the agent builder
 * ignores.
 */
public class ScopeAgentRulesTest {

  public static class Greeter {
    public String greet() {
      return "hello";
    }
  }

  public static class GreeterAdvice {
    @Advice.OnMethodExit
    public static void exit(@Advice.Return(readOnly = false) String greeting) {
      // readOnly = false lets this assignment replace the return value, so "hello" becomes "hello
      // advised".
      greeting = greeting + " advised";
    }
  }

  public static class GreeterRule extends AbstractScopeAgentRule {
    @Override
    protected ElementMatcher<? super TypeDescription> typeMatcher() {
      return named(Greeter.class.getName());
    }

    @Override
    protected Map<? extends ElementMatcher<? super MethodDescription>, String> transformers() {
      return Collections.<ElementMatcher<? super MethodDescription>, String>singletonMap(
          named("greet"), GreeterAdvice.class.getName());
    }
  }

  public static class GreeterComposedRule extends AbstractComposedScopeAgentRule {
    @Override
    protected Iterable<? extends AbstractScopeAgentRule> rules() {
      return Collections.singletonList(new GreeterRule());
    }
  }

  @Test
  public void aRuleIsAppliedOncePerJvmUntilCleanUp() {
    // Clears rules applied earlier in this JVM, which would turn the installs below into no-ops.
    ScopeAppliedRulesManager.INSTANCE.cleanUp();
    new GreeterComposedRule().installOn(ByteBuddyAgent.install());
    // The second install must add nothing. A doubled advice would give "hello advised advised".
    new GreeterComposedRule().installOn(ByteBuddyAgent.install());

    assertThat(new Greeter().greet()).isEqualTo("hello advised");

    final AgentBuilder base = ScopeAgentBuilderCreator.INSTANCE.getInstance();
    // An applied rule leaves the builder as it is. After cleanUp it adds itself again.
    assertThat(new GreeterRule().instrument(base)).isSameAs(base);
    ScopeAppliedRulesManager.INSTANCE.cleanUp();
    assertThat(new GreeterRule().instrument(base)).isNotSameAs(base);
  }

  @Test
  public void hasClassesNamedLoadsNoClass() {
    // Any class loading through this loader fails the test, so a match must come from resource
    // lookups alone.
    final ClassLoader loadsNothing =
        new ClassLoader(getClass().getClassLoader()) {
          @Override
          protected Class<?> loadClass(String name, boolean resolve) {
            throw new AssertionError("loaded " + name);
          }
        };

    assertThat(ScopeClassLoaderMatcher.hasClassesNamed(Greeter.class.getName()).matches(loadsNothing))
        .isTrue();
    assertThat(ScopeClassLoaderMatcher.hasClassesNamed("okhttp3.Absent").matches(loadsNothing))
        .isFalse();
    // A null loader stands for the bootstrap loader, which does not hold this test's classes.
    assertThat(ScopeClassLoaderMatcher.hasClassesNamed(Greeter.class.getName()).matches(null))
        .isFalse();
  }
}
