package com.pelbedor.scope.rules;

import akka.actor.AbstractActor;
import akka.actor.ActorRef;
import akka.actor.ActorSystem;
import akka.actor.Props;
import akka.pattern.Patterns;

import com.pelbedor.scope.reporter.internal.remote.model.ScopeSpan;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import static org.assertj.core.api.Assertions.assertThat;

public class AkkaComposedScopeAgentRuleTest extends AbstractComposedScopeAgentRuleTest<AkkaComposedScopeAgentRule> {

  public static class Echo extends AbstractActor {
    @Override
    public Receive createReceive() {
      return receiveBuilder()
        .matchEquals("ping", message -> getSender().tell("pong", getSelf()))
        .matchEquals("boom", message -> { throw new IllegalStateException("boom"); })
        .matchAny(message -> { })
        .build();
    }
  }

  @Override
  protected AkkaComposedScopeAgentRule newInstance() {
    return new AkkaComposedScopeAgentRule();
  }

  @Override
  protected boolean mustCreatePreviousSpan() {
    return true;
  }

  @Test
  public void continuesTheTraceInTheReceivingActor() throws Exception {
    instrumentedTracing(() -> {
      // Started under the active span: the system's own messages must pass too.
      final ActorSystem system = ActorSystem.create("scope-rules");
      try {
        final ActorRef echo = system.actorOf(Props.create(Echo.class), "echo");
        // The reply goes to the ask's temporary ref, which must get it unwrapped.
        assertThat(Patterns.ask(echo, "ping", Duration.ofSeconds(5)).toCompletableFuture().get(5, TimeUnit.SECONDS))
          .isEqualTo("pong");
        system.actorSelection("/user/echo").tell("selected", ActorRef.noSender());
        // A receive that throws still finishes its span.
        echo.tell("boom", ActorRef.noSender());
        // A PoisonPill wrapped like a plain message would never stop the actor.
        assertThat(Patterns.gracefulStop(echo, Duration.ofSeconds(5)).toCompletableFuture().get(5, TimeUnit.SECONDS))
          .isTrue();
      } catch (Exception e) {
        throw new RuntimeException(e);
      } finally {
        system.terminate();
      }
    });

    final List<ScopeSpan> spans = reportedSpansTagged("akka.actor.path", "/user/echo");
    // One for the ask, one for the selection, one for the failed receive.
    assertThat(spans).hasSize(3);
    assertThat(spans).filteredOn(span -> Boolean.TRUE.equals(span.getTags().get("error"))).hasSize(1);
    for (ScopeSpan span : spans) {
      assertThat(span.getOperation()).isEqualTo("Akka RECEIVED");
      assertThat(span.getTags().get("akka.actor.message_type")).isEqualTo(String.class.getName());
      assertThat(span.getParentSpanId()).isNotNull();
    }
  }
}
