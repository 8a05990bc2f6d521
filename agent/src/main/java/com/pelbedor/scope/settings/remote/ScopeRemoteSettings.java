/*
 * Holds the list of tests returned by the remote config endpoint, which Jackson builds from the
 * "cached" property. ScopeRemoteSettingsInvoker hands back EMPTY whenever fetching or parsing
 * fails, and printSettings logs the list at info level.
 */
package com.pelbedor.scope.settings.remote;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.pelbedor.scope.logger.ScopeLogger;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class ScopeRemoteSettings {

    /**
     * Shared fallback result for failed fetches. Its list is immutable.
     */
    public static final ScopeRemoteSettings EMPTY = new ScopeRemoteSettings(Collections.emptyList());

    private final List<ScopeBackendTest> cached;

    @JsonCreator
    public ScopeRemoteSettings(@JsonProperty("cached") final List<ScopeBackendTest> cached) {
        // The list is stored without copying, so later changes to the caller's list show through
        // here.
        this.cached = cached;
    }

    @JsonGetter
    public List<ScopeBackendTest> getCachedTests() {
        return cached;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires an exact class match, so a subclass instance is never equal.
        if (o == null || getClass() != o.getClass()) return false;
        final ScopeRemoteSettings that = (ScopeRemoteSettings) o;
        return Objects.equals(this.cached, that.cached);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cached);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ScopeRemoteSettings{");
        sb.append("cached=").append(cached);
        sb.append('}');
        return sb.toString();
    }

    public void printSettings(final ScopeLogger logger) {
        logger.info(
                "--- CACHED TESTS: " + getCachedTests()
        );
    }
}
