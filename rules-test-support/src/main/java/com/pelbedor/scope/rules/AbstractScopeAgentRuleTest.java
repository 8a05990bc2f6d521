/*
 * Provides the shared JUnit harness for agent rule tests. A static block starts a mock web server
 * once, and staticSetup registers a global tracer whose reporter sends to that server through a
 * Mockito spy. Each test runs its code inside instrumentedTracing, which installs the subclass's
 * transformer and removes it afterwards; setup and finish can wrap every test in an active root
 * span. A test then calls reportedSpansTagged or flushGlobalTracer to flush the reporter and read
 * what the spy was given, groups spans and events with the map helpers, and checks them with the
 * assert helpers.
 */
package com.pelbedor.scope.rules;

import com.pelbedor.scope.ScopeGlobalTracer;
import com.pelbedor.scope.ScopeTracer;
import com.pelbedor.scope.agent.ScopeAppliedRulesManager;
import com.pelbedor.scope.coverage.GlobalCoverageReporter;
import com.pelbedor.scope.coverage.reporter.impl.CoverageReporterImpl;
import com.pelbedor.scope.network.HttpClientResolver;
import com.pelbedor.scope.reporter.internal.RemoteReporter;
import com.pelbedor.scope.reporter.internal.remote.model.ScopeData;
import com.pelbedor.scope.reporter.internal.remote.model.ScopeEvent;
import com.pelbedor.scope.reporter.internal.remote.model.ScopeSpan;
import com.pelbedor.scope.sender.Sender;
import com.pelbedor.scope.sender.internal.HttpSender;
import com.pelbedor.scope.sender.internal.serializers.MsgPackSerializer;
import com.pelbedor.scope.settings.ScopeSettings;
import com.pelbedor.scope.utils.tag.TagKeys;

import io.grpc.Server;
import io.grpc.Status;
import io.opentracing.Scope;
import io.opentracing.Span;
import io.opentracing.Tracer;
import io.opentracing.tag.Tags;

import java.io.IOException;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import net.bytebuddy.agent.ByteBuddyAgent;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.mockito.ArgumentCaptor;

import static org.assertj.core.api.Java6Assertions.assertThat;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

public abstract class AbstractScopeAgentRuleTest {
  /**
   * Operation name of the optional root span; assertDbSpan skips spans with this name, compared
   * case-insensitively, so it can be run over every reported span.
   */
  private static final String SAMPLE_PREVIOUS_SPAN = "samplePreviousSpan";

  static {
    // Runs once when this class loads, before any @BeforeClass method, so the server URL is ready
    // when staticSetup reads it.
    ScopeMockWebServer.start();
    // Cleanup happens at JVM exit and not after each class, because the server and the global
    // tracer are shared by every test class in the JVM.
    Runtime.getRuntime().addShutdownHook(new Thread() {
      @Override
      public void run() {
        ScopeGlobalTracer.get().close();
        ScopeMockWebServer.shutdown();
      }
    });
  }

  /**
   * Both registrations are guarded, so only the first test class in a JVM builds the tracer and
   * coverage reporter; later classes reuse them, and all their spans go to the same spy sender.
   */
  @BeforeClass
  public static void staticSetup() {
    if (!ScopeGlobalTracer.isRegistered()) {
      final ScopeSettings settings = mock(ScopeSettings.class);
      // Only SCOPE_DSN is stubbed on the mocked settings, and it points the HTTP client at the
      // mock server.
      when(settings.getSetting("SCOPE_DSN")).thenReturn(ScopeMockWebServer.url(""));
      // A spy rather than a plain mock: real sends still reach the mock server, while
      // reportedSpansTagged can verify and capture each send call.
      final Sender mockSender = spy(HttpSender.Builder.newDefault()
        .withSerializer(MsgPackSerializer.INSTANCE)
        .withHttpClient(HttpClientResolver.INSTANCE.get(settings))
        .build());
      final Tracer scopeTracer = ScopeTracer.Builder.newDefault()
        .withReporter(RemoteReporter.Builder.newDefault()
          .withHealthCheckInterval(Integer.MAX_VALUE)
          .withSender(mockSender).build())
        .build();
      ScopeGlobalTracer.registerIfAbsent(scopeTracer);
    }
    if (!GlobalCoverageReporter.isRegistered()) {
      GlobalCoverageReporter.registerIfAbsent(CoverageReporterImpl.Builder.newDefault().build());
    }
  }

  /**
   * Reaches the reporter through the private tracer field, waits up to 10 seconds for its flush,
   * and returns its sender, which is the spy from staticSetup. The casts hold only when the global
   * tracer was built as in staticSetup; a flush that takes longer throws TimeoutException.
   */
  protected static Sender flushGlobalTracer() throws IllegalAccessException, InterruptedException, ExecutionException, TimeoutException {
    final ScopeGlobalTracer scopeGlobalTracer = (ScopeGlobalTracer) ScopeGlobalTracer.get();
    // The true argument forces access to the private field.
    final Field tracerField = FieldUtils.getField(ScopeGlobalTracer.class, "tracer", true);
    final ScopeTracer scopeTracer = (ScopeTracer) tracerField.get(scopeGlobalTracer);
    ((RemoteReporter) scopeTracer.reporter()).flush().get(10, TimeUnit.SECONDS);
    return ((RemoteReporter) scopeTracer.reporter()).sender();
  }

  /**
   * Unused by this harness; its subclasses return an empty list.
   */
  protected abstract List<ClassFileTransformer> getTransformers();

  /**
   * Builds and installs the transformer for one test; instrumentedTracing calls it after attaching
   * the agent and later removes whatever it returns.
   */
  protected abstract ClassFileTransformer getTransformer();

  /**
   * When true, setup starts and activates a root span before each test and finish ends it.
   */
  protected abstract boolean mustCreatePreviousSpan();

  /**
   * Wraps the checked IOException so callers need not declare it, and returns the started server.
   */
  protected static Server startGrpcMockServer(Server server) {
    try {
      return server.start();
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Returns false if the server has not terminated within 10 seconds; an interrupt is rethrown
   * unchecked.
   */
  protected static boolean shutdownGrpcMockServer(Server server) {
    try {
      server.shutdown();
      return server.awaitTermination(10, TimeUnit.SECONDS);
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Set only when mustCreatePreviousSpan is true; both stay null otherwise.
   */
  private Span previousSpan;
  private Scope previousScope;

  @Before
  public void setup() {
    // ScopeAppliedRulesManager is a shared singleton, so it is cleaned up before every test rather
    // than once per class.
    ScopeAppliedRulesManager.INSTANCE.cleanUp();
    if (mustCreatePreviousSpan()) {
      final Tracer tracer = ScopeGlobalTracer.get();
      // ignoreActiveSpan makes this a root span even if another span is active. Activating it
      // makes it the active span, which OpenTracing uses as the default parent for spans started
      // during the test.
      previousSpan = tracer.buildSpan(SAMPLE_PREVIOUS_SPAN).ignoreActiveSpan().start();
      previousScope = tracer.activateSpan(previousSpan);
    }
  }

  @After
  public void finish() {
    // The span is finished before its scope is closed; the null check skips the case where no span
    // was created.
    if (mustCreatePreviousSpan() && previousSpan != null) {
      previousSpan.finish();
      previousScope.close();
    }
  }

  protected void instrumentedTracing(Runnable testLogicExecution) {
    // Attaches the agent to the running JVM, so the installOnByteBuddyAgent call inside
    // getTransformer has an instrumentation to register with.
    assertThat(ByteBuddyAgent.install()).isInstanceOf(Instrumentation.class);
    final ClassFileTransformer transformer = getTransformer();
    try {
      testLogicExecution.run();
    } finally {
      // Removed in finally, so a failing test does not leave its transformer active for later
      // tests in the same JVM.
      ByteBuddyAgent.getInstrumentation().removeTransformer(transformer);
    }
  }

  /**
   * Flushes the global tracer and returns, from everything its sender was given, the spans whose
   * tag has the value.
   */
  protected static List<ScopeSpan> reportedSpansTagged(String tagKey, Object tagValue) throws Exception {
    // The spy records every send since it was created, so data from earlier tests is captured too,
    // and the tag filter picks out this test's spans. tagValue must not be null, because equals is
    // called on it; a span without the tag yields null and is skipped.
    final ArgumentCaptor<ScopeData> captor = ArgumentCaptor.forClass(ScopeData.class);
    verify(flushGlobalTracer(), atLeastOnce()).send(captor.capture());
    final List<ScopeSpan> spans = new ArrayList<>();
    for (ScopeData data : captor.getAllValues()) {
      for (ScopeSpan span : data.getSpans()) {
        if (tagValue.equals(span.getTags().get(tagKey))) {
          spans.add(span);
        }
      }
    }
    return spans;
  }

  /**
   * If several spans share an operation name, the last one in iteration order wins. The returned
   * map cannot be modified.
   */
  protected static Map<String, ScopeSpan> intoSpanMapBasedOnOperationNames(Collection<ScopeSpan> scopeSpans) {
    final Map<String, ScopeSpan> scopeSpansMap = new HashMap<>();
    for (ScopeSpan scopeSpan : scopeSpans) {
      scopeSpansMap.put(scopeSpan.getOperation(), scopeSpan);
    }
    return Collections.unmodifiableMap(scopeSpansMap);
  }

  /**
   * Groups events by span id, keeping each group in input order. A span id with no events has no
   * entry, so a lookup returns null, which is what assertThatSucceedSpanEvents expects.
   */
  protected static Map<String, List<ScopeEvent>> intoEventsMapBasedOnSpanId(Collection<ScopeEvent> scopeEvents) {
    final Map<String, List<ScopeEvent>> scopeEventsBySpanId = new HashMap<>();
    for (ScopeEvent scopeEvent : scopeEvents) {
      if (scopeEventsBySpanId.get(scopeEvent.getContext().getSpanId()) == null) {
        // Wrapped in an ArrayList because singletonList alone would reject the later add.
        scopeEventsBySpanId.put(scopeEvent.getContext().getSpanId(), new ArrayList<>(Collections.singletonList(scopeEvent)));
      } else {
        scopeEventsBySpanId.get(scopeEvent.getContext().getSpanId()).add(scopeEvent);
      }
    }
    return Collections.unmodifiableMap(scopeEventsBySpanId);
  }

  protected static void sleep(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    }
  }

  protected static void assertHttpServerSpanError(ScopeSpan span) {
    assertHttpServerSpan(span);
    // The error tag must be the Boolean true, not merely present.
    assertThat(span.getTags().get(Tags.ERROR.getKey())).isEqualTo(true);
  }

  /**
   * Server spans must have no stacktrace tag, whereas assertHttpClientSpan requires one; in both
   * checks the peer service tag must be exactly "http".
   */
  protected static void assertHttpServerSpan(ScopeSpan span) {
    assertThat(span).isNotNull();
    Map<String, Object> tags = span.getTags();
    assertThat(tags.get(TagKeys.COMPONENT)).isNotNull();
    assertThat(tags.get(TagKeys.SPAN_KIND)).isNotNull();
    assertThat(tags.get(TagKeys.Network.HTTP_URL)).isNotNull();
    assertThat(tags.get(TagKeys.Network.HTTP_METHOD)).isNotNull();
    assertThat(tags.get(TagKeys.Network.PEER_SERVICE)).isEqualTo("http");
    assertThat(tags.get("stacktrace")).isNull();
  }

  protected static void assertHttpServerSpanSuccess(ScopeSpan span) {
    assertHttpServerSpan(span);
    Map<String, Object> tags = span.getTags();
    assertThat(tags.get(Tags.HTTP_STATUS.getKey())).isNotNull();
  }

  protected static void assertHttpClientSpanError(ScopeSpan span) {
    assertHttpClientSpan(span);
    assertThat(span.getTags().get(Tags.ERROR.getKey())).isEqualTo(true);
  }

  protected static void assertHttpClientSpan(ScopeSpan span) {
    assertThat(span).isNotNull();
    Map<String, Object> tags = span.getTags();
    assertThat(tags.get(TagKeys.COMPONENT)).isNotNull();
    assertThat(tags.get(TagKeys.SPAN_KIND)).isNotNull();
    assertThat(tags.get(TagKeys.Network.HTTP_URL)).isNotNull();
    assertThat(tags.get(TagKeys.Network.HTTP_METHOD)).isNotNull();
    assertThat(tags.get(TagKeys.Network.PEER_SERVICE)).isEqualTo("http");
    assertThat(tags.get("stacktrace")).isNotNull();
  }

  protected static void assertHttpClientSpanSuccess(ScopeSpan span) {
    assertHttpClientSpan(span);
    Map<String, Object> tags = span.getTags();
    assertThat(tags.get(Tags.HTTP_STATUS.getKey())).isNotNull();
  }

  protected static void assertThatErrorSpanEvents(List<ScopeEvent> scopeEvents) {
    // Exactly one event is allowed: an error event with exception and source fields.
    assertThat(scopeEvents).isNotNull().hasSize(1);
    final ScopeEvent scopeEvent = scopeEvents.get(0);

    assertThat(scopeEvent.getFields().get("event")).isEqualTo("error");
    assertThat(scopeEvent.getFields().get("exception")).isNotNull();
    assertThat(scopeEvent.getFields().get("source")).isNotNull();
  }

  protected static void assertThatSucceedSpanEvents(List<ScopeEvent> scopeEvents) {
    // Expects null rather than an empty list, because intoEventsMapBasedOnSpanId has no entry for
    // a span without events.
    assertThat(scopeEvents).isNull();
  }

  /**
   * Exactly one test_failure event with an exception; unlike assertThatErrorSpanEvents, the source
   * field is not checked.
   */
  protected static void assertThatFailedSpanEvents(List<ScopeEvent> scopeEvents) {
    assertThat(scopeEvents).isNotNull().hasSize(1);
    final ScopeEvent scopeEvent = scopeEvents.get(0);

    assertThat(scopeEvent.getFields().get("event")).isEqualTo("test_failure");
    assertThat(scopeEvent.getFields().get("exception")).isNotNull();
  }

  /**
   * Exactly one test_skip event, and it must carry a message.
   */
  protected static void assertThatSkippedSpanEvents(List<ScopeEvent> scopeEvents) {
    assertThat(scopeEvents).isNotNull().hasSize(1);
    final ScopeEvent scopeEvent = scopeEvents.get(0);

    assertThat(scopeEvent.getFields().get("event")).isEqualTo("test_skip");
    assertThat(scopeEvent.getFields().get("message")).isNotNull();
  }

  protected static void assertDbSpan(ScopeSpan scopeSpan) {
    // Lets the caller apply this check to every reported span, including the root span that setup
    // may create.
    if (SAMPLE_PREVIOUS_SPAN.equalsIgnoreCase(scopeSpan.getOperation())) return;
    assertThat(scopeSpan.getTags().get(TagKeys.COMPONENT)).isEqualTo("java-sql");
    assertThat(scopeSpan.getTags().get("db.conn")).isNotNull();
    assertThat(scopeSpan.getTags().get(TagKeys.DB.DB_TYPE)).isNotNull();
    assertThat(scopeSpan.getTags().get(TagKeys.DB.DB_USER)).isNotNull();
    assertThat(scopeSpan.getTags().get(TagKeys.DB.DB_INSTANCE)).isNotNull();
    assertThat(scopeSpan.getTags().get(TagKeys.DB.DB_STATEMENT)).isNotNull();
    assertThat(scopeSpan.getTags().get("db.product")).isNotNull();
    assertThat(scopeSpan.getTags().get("db.product_version")).isNotNull();
    assertThat(scopeSpan.getTags().get("db.driver")).isNotNull();
    assertThat(scopeSpan.getTags().get("db.driver_version")).isNotNull();
    assertThat(scopeSpan.getTags().get(TagKeys.Network.PEER_SERVICE)).isNotNull();
    assertThat(scopeSpan.getTags().get("stacktrace")).isNotNull();
  }

  /**
   * Every event needs event and message fields; the success variant additionally rejects any event
   * whose type is error.
   */
  protected static void assertGrpcFailedEvents(List<ScopeEvent> events) {
    assertThat(events).isNotNull().isNotEmpty();
    for (ScopeEvent event : events) {
      assertThat(event.getFields().get("event")).isNotNull();
      assertThat(event.getFields().get("message")).isNotNull();
    }
  }

  protected static void assertGrpcSuccessEvents(List<ScopeEvent> events) {
    assertThat(events).isNotNull().isNotEmpty();
    for (ScopeEvent event : events) {
      assertThat(event.getFields().get("event")).isNotNull().isNotEqualTo("error");
      assertThat(event.getFields().get("message")).isNotNull();
    }
  }

  /**
   * Failure checks expect gRPC status INTERNAL, compared by code name. The server check accepts
   * any span kind, while the client check requires client.
   */
  protected static void assertGrpcServerFailureSpan(ScopeSpan span) {
    assertThat(span).isNotNull();
    final Map<String, Object> tags = span.getTags();
    assertThat(tags.get(TagKeys.SPAN_KIND)).isNotNull();
    assertThat(tags.get(TagKeys.COMPONENT)).isEqualTo("java-grpc");
    assertThat(tags.get(TagKeys.Network.PEER_SERVICE)).isEqualTo("rpc");
    assertThat(tags.get("grpc.method_name")).isNotNull();
    assertThat(tags.get("grpc.method_type")).isNotNull();
    assertThat(tags.get("grpc.status")).isEqualTo(Status.INTERNAL.getCode().name());
    assertThat(tags.get(Tags.ERROR.getKey())).isEqualTo(true);
  }

  /**
   * Call options the tests leave unset (authority, compressor, deadline and message size limits)
   * must be absent from the tags, while the stream tracer factories tag must be present.
   */
  protected static void assertGrpcClientFailureSpan(ScopeSpan span) {
    assertThat(span).isNotNull();
    final Map<String, Object> tags = span.getTags();
    assertThat(tags.get(TagKeys.SPAN_KIND)).isEqualTo("client");
    assertThat(tags.get(TagKeys.COMPONENT)).isEqualTo("java-grpc");
    assertThat(tags.get(TagKeys.Network.PEER_SERVICE)).isEqualTo("rpc");
    assertThat(tags.get("grpc.method_name")).isNotNull();
    assertThat(tags.get("grpc.method_type")).isNotNull();
    assertThat(tags.get("grpc.authority")).isNull();
    assertThat(tags.get("grpc.compressor")).isNull();
    assertThat(tags.get("grpc.deadline_millis")).isNull();
    assertThat(tags.get("grpc.max_inbound_message_size")).isNull();
    assertThat(tags.get("grpc.max_outbound_message_size")).isNull();
    assertThat(tags.get("grpc.stream_tracer_factories")).isNotNull();
    assertThat(tags.get("grpc.status")).isEqualTo(Status.INTERNAL.getCode().name());
    assertThat(tags.get(Tags.ERROR.getKey())).isEqualTo(true);
  }

  /**
   * Success checks require status OK and no error tag at all, not just an error tag set to false.
   */
  protected static void assertGrpcServerSuccessSpan(ScopeSpan span) {
    assertThat(span).isNotNull();
    final Map<String, Object> tags = span.getTags();
    assertThat(tags.get(TagKeys.SPAN_KIND)).isEqualTo("server");
    assertThat(tags.get(TagKeys.COMPONENT)).isEqualTo("java-grpc");
    assertThat(tags.get(TagKeys.Network.PEER_SERVICE)).isEqualTo("rpc");
    assertThat(tags.get("grpc.method_name")).isNotNull();
    assertThat(tags.get("grpc.method_type")).isNotNull();
    assertThat(tags.get("grpc.status")).isEqualTo(Status.OK.getCode().name());
    assertThat(tags.get(Tags.ERROR.getKey())).isNull();
  }

  protected static void assertGrpcClientSuccessSpan(ScopeSpan span) {
    assertThat(span).isNotNull();
    final Map<String, Object> tags = span.getTags();
    assertThat(tags.get(TagKeys.SPAN_KIND)).isEqualTo("client");
    assertThat(tags.get(TagKeys.COMPONENT)).isEqualTo("java-grpc");
    assertThat(tags.get(TagKeys.Network.PEER_SERVICE)).isEqualTo("rpc");
    assertThat(tags.get("grpc.method_name")).isNotNull();
    assertThat(tags.get("grpc.method_type")).isNotNull();
    assertThat(tags.get("grpc.authority")).isNull();
    assertThat(tags.get("grpc.compressor")).isNull();
    assertThat(tags.get("grpc.deadline_millis")).isNull();
    assertThat(tags.get("grpc.max_inbound_message_size")).isNull();
    assertThat(tags.get("grpc.max_outbound_message_size")).isNull();
    assertThat(tags.get("grpc.stream_tracer_factories")).isNotNull();
    assertThat(tags.get("grpc.status")).isEqualTo(Status.OK.getCode().name());
    assertThat(tags.get(Tags.ERROR.getKey())).isNull();
  }

  /**
   * A failed JMS span needs only the common tags plus error true; the message_bus tags are checked
   * only on success.
   */
  protected static void assertJmsFailureSpan(ScopeSpan scopeSpan) {
    assertJmsCommonSpan(scopeSpan);
    assertThat(scopeSpan.getTags().get(Tags.ERROR.getKey())).isEqualTo(true);
  }

  /**
   * Success additionally requires the message id, expiration and delivery time tags.
   */
  protected static void assertJmsSuccessSpan(ScopeSpan scopeSpan) {
    assertJmsCommonSpan(scopeSpan);
    assertThat(scopeSpan.getTags().get("message_bus.id")).isNotNull();
    assertThat(scopeSpan.getTags().get("message_bus.expiration")).isNotNull();
    assertThat(scopeSpan.getTags().get("message_bus.delivery_time")).isNotNull();
  }

  protected static void assertJmsCommonSpan(ScopeSpan scopeSpan) {
    assertThat(scopeSpan).isNotNull();
    final Map<String, Object> tags = scopeSpan.getTags();
    assertThat(tags.get(TagKeys.SPAN_KIND)).isNotNull();
    assertThat(tags.get(TagKeys.COMPONENT)).isEqualTo("java-jms");
  }

  /**
   * Matches the span kind tag case-insensitively, and spans without it are skipped. The result is
   * a HashSet, so order is lost and equal spans are kept once. A span kind tag that is not a
   * String throws ClassCastException.
   */
  protected static Collection<? extends ScopeSpan> selectSpanKind(List<ScopeSpan> scopeSpans, final String spanKindValue) {
    final Set<ScopeSpan> selectedSpans = new HashSet<ScopeSpan>();
    for (ScopeSpan scopeSpan : scopeSpans) {
      if (spanKindValue.equalsIgnoreCase((String) scopeSpan.getTags().get(TagKeys.SPAN_KIND))) {
        selectedSpans.add(scopeSpan);
      }
    }
    return selectedSpans;
  }

  /**
   * Port 0 makes the OS choose a free port; try-with-resources closes the socket before the number
   * is returned, so the caller can bind it.
   */
  protected int getAvailablePort() {
    try (ServerSocket serverSocket = new ServerSocket(0)) {
      return serverSocket.getLocalPort();
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }
}
