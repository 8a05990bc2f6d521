package com.pelbedor.scope;

import static org.assertj.core.api.Assertions.assertThat;

import com.pelbedor.scope.bootstrap.ContextStrategy;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.bytebuddy.agent.ByteBuddyAgent;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Starts the agent through premain in a new JVM (settings come from its environment) and lets
 * that JVM exit, so the shutdown hook runs too.
 */
public class ScopeAgentTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /** The application of the new JVM. */
  public static class App {
    public static void main(String[] args) throws Exception {
      // Self-attach here needs the allowAttachSelf flag that the child is started with.
      ScopeAgent.premain(null, ByteBuddyAgent.install());
      // A null class loader means ContextStrategy came from the bootstrap loader.
      System.out.println("bootstrap: " + (ContextStrategy.class.getClassLoader() == null));
      // The JVM exits right after, so this span can only reach the backend through the shutdown
      // hook.
      ScopeGlobalTracer.get().buildSpan("agent-start-test").start().finish();
      System.out.println("app ran");
    }
  }

  @Test
  public void premainStartsTheTracerAndTheShutdownHookSendsItsSpans() throws Exception {
    final MockWebServer backend = new MockWebServer();
    backend.setDispatcher(
        new Dispatcher() {
          @Override
          public MockResponse dispatch(RecordedRequest request) {
            return new MockResponse().setBody("{\"cached\":[]}");
          }
        });
    // Port 0 picks a free port. The DSN below uses the same address.
    backend.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
    try {
      // The user part of the DSN must come back as the X-Scope-ApiKey header.
      final String out = runApp("http://testkey@127.0.0.1:" + backend.getPort());

      assertThat(out).contains("bootstrap: true", "app ran").doesNotContain("could not be started");
      final List<RecordedRequest> requests = new ArrayList<>();
      // The child has already exited, so draining until 100 ms pass with no request collects all
      // of its requests.
      for (RecordedRequest r; (r = backend.takeRequest(100, TimeUnit.MILLISECONDS)) != null; ) {
        requests.add(r);
      }
      assertThat(requests).anySatisfy(r -> {
        assertThat(r.getPath()).isEqualTo("/api/agent/config");
        assertThat(r.getHeader("X-Scope-ApiKey")).isEqualTo("testkey");
      });
      assertThat(requests).anySatisfy(r -> {
        assertThat(r.getPath()).isEqualTo("/api/agent/ingest");
        assertThat(r.getBody().readUtf8()).contains("agent-start-test");
      });
    } finally {
      backend.shutdown();
    }
  }

  @Test
  public void withoutDsnTheApplicationRunsAndIsToldSo() throws Exception {
    assertThat(runApp(null))
        .contains("SCOPE_DSN not defined", "bootstrap: true", "app ran");
  }

  private String runApp(String dsn) throws Exception {
    final File logDir = tmp.newFolder();
    // The child uses this JVM's java binary and class path, plus its own temp directory.
    final ProcessBuilder builder =
        new ProcessBuilder(
            Arrays.asList(
                System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-Djdk.attach.allowAttachSelf=true",
                "-Djava.io.tmpdir=" + logDir,
                "-cp",
                System.getProperty("java.class.path"),
                App.class.getName()));
    final Map<String, String> env = builder.environment();
    // Inherited SCOPE_ variables would change the child's settings, so only the DSN given here
    // reaches it.
    env.keySet().removeIf(key -> key.startsWith("SCOPE_"));
    if (dsn != null) {
      env.put("SCOPE_DSN", dsn);
    }
    final File out = tmp.newFile();
    // Output goes to a file, so the child never blocks on an unread pipe.
    final Process process = builder.redirectErrorStream(true).redirectOutput(out).start();
    // Fails instead of hanging when the child does not exit within 60 s.
    assertThat(process.waitFor(60, TimeUnit.SECONDS)).isTrue();
    final String output = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
    assertThat(process.exitValue()).as(output).isZero();
    return output;
  }
}
