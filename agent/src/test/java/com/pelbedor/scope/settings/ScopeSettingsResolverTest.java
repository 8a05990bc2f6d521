/*
 * Checks that readSettings turns an environment map into typed settings. Booleans are parsed after
 * trimming and regardless of case, the logger level becomes its enum constant, and unset text
 * settings are null. Every boolean setting has a non-null default. printSettings is checked to
 * mask the DSN, which holds the API key, in every line it logs.
 */
package com.pelbedor.scope.settings;

import com.pelbedor.scope.logger.ScopeLogger;
import com.pelbedor.scope.logger.ScopeLoggerLevel;
import org.junit.Test;
import org.mockito.ArgumentCaptor;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

public class ScopeSettingsResolverTest {

    /**
     * The nine settings whose values must be Boolean even when the environment leaves them unset.
     */
    private static final List<String> BOOLEAN_KEYS = Arrays.asList(
            "SCOPE_TRACER_GLOBAL", "SCOPE_INSTRUMENTATION_ENABLED", "SCOPE_TESTING_MODE", "SCOPE_CODE_PATH_ENABLED",
            "SCOPE_INSTRUMENTATION_HTTP_PAYLOADS", "SCOPE_INSTRUMENTATION_HTTP_STACKTRACE",
            "SCOPE_INSTRUMENTATION_DB_STACKTRACE", "SCOPE_INSTRUMENTATION_DB_STATEMENT_VALUES", "SCOPE_RUNNER_ENABLED");

    @Test
    public void values_come_from_the_environment_with_the_defaults_otherwise() {
        final Map<String, String> env = new HashMap<>();
        env.put("SCOPE_DSN", "http://secretkey@127.0.0.1:4567/");
        // Surrounding spaces and upper case are still read as true.
        env.put("SCOPE_TESTING_MODE", " TRUE ");
        env.put("SCOPE_INSTRUMENTATION_ENABLED", "false");
        env.put("SCOPE_LOGGER_LEVEL", "debug");
        // readSettings takes the map as the environment, so the real process environment plays no
        // part here.
        final ScopeSettings settings = new ScopeSettings(ScopeSettingsResolver.readSettings(env));

        assertThat(settings.getSetting("SCOPE_DSN")).isEqualTo("http://secretkey@127.0.0.1:4567/");
        assertThat(settings.getSetting("SCOPE_TESTING_MODE")).isEqualTo(true);
        assertThat(settings.getSetting("SCOPE_INSTRUMENTATION_ENABLED")).isEqualTo(false);
        assertThat(settings.getSetting("SCOPE_LOGGER_LEVEL")).isEqualTo(ScopeLoggerLevel.DEBUG);
        // A text setting with no default stays null.
        assertThat(settings.getSetting("SCOPE_BRANCH")).isNull();
        // An unset boolean falls back to false.
        assertThat(settings.getSetting("SCOPE_TRACER_GLOBAL")).isEqualTo(false);

        final ScopeLogger logger = mock(ScopeLogger.class);
        settings.printSettings(logger);
        final ArgumentCaptor<String> lines = ArgumentCaptor.forClass(String.class);
        // Captures every info line, however many are logged.
        verify(logger, atLeastOnce()).info(lines.capture());
        // Each line has the form "--- KEY: value". The DSN is replaced with <hidden>, and the
        // boolean is printed as true.
        assertThat(lines.getAllValues()).contains("--- SCOPE_DSN: <hidden>", "--- SCOPE_TESTING_MODE: true");
        // The key inside the DSN's user info must appear in no line, not even as part of one.
        assertThat(String.join("\n", lines.getAllValues())).doesNotContain("secretkey");
    }

    @Test
    public void every_boolean_setting_has_a_non_null_default() {
        // An empty environment leaves only the defaults.
        final Map<String, Object> settings = ScopeSettingsResolver.readSettings(new HashMap<String, String>());

        for (String key : BOOLEAN_KEYS) {
            assertThat(settings.get(key)).as(key).isInstanceOf(Boolean.class);
        }
        // Instrumentation is on unless turned off; the rest is off.
        assertThat(settings.get("SCOPE_INSTRUMENTATION_ENABLED")).isEqualTo(true);
        assertThat(settings.get("SCOPE_CODE_PATH_ENABLED")).isEqualTo(false);
        // Reads the real process environment, so only the type is checked.
        assertThat(ScopeSettingsResolver.INSTANCE.get().getSetting("SCOPE_TRACER_GLOBAL")).isInstanceOf(Boolean.class);
    }
}
