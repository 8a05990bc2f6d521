/*
 * Parses a JUnit 5 unique id into its "[key:value]" segments, stores them in a key-to-value map,
 * and exposes the engine, class and method values. All parsing happens in the constructor, so each
 * getter is a plain map lookup that returns null when the segment was absent.
 */
package com.pelbedor.scope.rules.identifier;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class JUnit5ScopeUniqueId {

    private static final String ENGINE_KEY = "engine";
    private static final String CLASS_NAME_KEY = "class";
    private static final String METHOD_NAME_KEY = "method";
    private static final String TEST_FACTORY_KEY = "test-factory";
    // Matches a single unique id segment of the form "[key:value]"; the value may hold spaces, as
    // in "[method:add(int, int)]"
    private static final Pattern JUNIT5_UNIQUEID_PATTERN = Pattern.compile(
            "^\\[(?<key>\\S+):(?<value>.+)]");
    private final Map<String, String> uniqueIdMap = new HashMap<>();

    public JUnit5ScopeUniqueId(String uniqueId) {
        final String[] uniqueIdElems = uniqueId.split("/");
        for (String elem : uniqueIdElems) {
            final Matcher matcher = JUNIT5_UNIQUEID_PATTERN.matcher(elem);
            // Segments that don't match are skipped, and a repeated key keeps its last value.
            if (matcher.find()) {
                // For "[engine:junit-jupiter]/[class:com.A]/[method:t()]" this stores
                // engine→junit-jupiter, class→com.A and method→t().
                uniqueIdMap.put(matcher.group("key"), matcher.group("value"));
            }
        }
    }

    private String getElem(String key) {
        return uniqueIdMap.get(key);
    }

    public String getEngine() {
        return getElem(ENGINE_KEY);
    }

    public String getClassName() {
        return getElem(CLASS_NAME_KEY);
    }

    /**
     * When the method segment is missing or empty, the test-factory value is returned, so
     * "[test-factory:dyn()]" yields "dyn()".
     */
    public String getMethodName() {
        return StringUtils.isNotEmpty(getElem(METHOD_NAME_KEY)) ?
                getElem(METHOD_NAME_KEY) : getElem(TEST_FACTORY_KEY);
    }
}
