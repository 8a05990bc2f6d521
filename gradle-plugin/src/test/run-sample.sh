#!/usr/bin/env bash
# The plugin in a real Gradle (Debian's `gradle`, 4.4.1): a sample Java project, generated in a temp folder, applies the
# plugin jar and runs its JUnit 4 test under the agent; without agentPath its build must fail with the plugin's message.
# Usage, after `mvn install` (it builds target/scope-gradle-plugin-*.jar): run-sample.sh AGENT_JAR
set -euo pipefail
agent_jar=$(realpath "$1")
plugin_jar=$(realpath "$(dirname "$0")"/../../target/scope-gradle-plugin-*.jar)
m2=$HOME/.m2/repository
sample=$(mktemp -d)
trap 'rm -rf "$sample"' EXIT

# No Gradle repository can be reached: the plugin and the test libraries come as files.
cat > "$sample/build.gradle" <<EOF
buildscript {
  dependencies { classpath files('$plugin_jar') }
}
apply plugin: 'java'
apply plugin: 'com.pelbedor.scope'

dependencies {
  testCompile files('$m2/junit/junit/4.13.2/junit-4.13.2.jar', '$m2/org/hamcrest/hamcrest-core/1.3/hamcrest-core-1.3.jar')
}

scope { agentPath = project.findProperty('agentPath') }
EOF
mkdir -p "$sample/src/test/java/sample"
cat > "$sample/src/test/java/sample/AgentTest.java" <<'EOF'
package sample;

import java.lang.management.ManagementFactory;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AgentTest {
  @Test
  public void runsUnderTheAgent() {
    assertTrue(ManagementFactory.getRuntimeMXBean().getInputArguments().contains("-javaagent:" + System.getProperty("agentPath")));
    // Set by the agent's premain.
    assertEquals("true", System.getProperty("SCOPE_AGENT_IS_EXECUTING"));
  }
}
EOF
echo "test { systemProperty 'agentPath', scope.agentPath }" >> "$sample/build.gradle"

cd "$sample"
if ! gradle --offline --no-daemon -q test -PagentPath="$agent_jar"; then
  cat build/test-results/test/*.xml 2>/dev/null || true
  exit 1
fi
if out=$(gradle --offline --no-daemon -q test 2>&1); then
  echo "the build without agentPath did not fail"; exit 1
fi
grep -q "Scope Agent path is null or empty." <<<"$out" || { echo "$out"; exit 1; }
echo "gradle-sample: 2 passed, 0 failed"
