/*
 * Turns a comma-separated property into an unmodifiable, de-duplicated list of lower-cased items
 * with quotes removed. Order is not kept.
 */
package com.pelbedor.scope.settings.utils;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public enum ListUtils {
    INSTANCE;

    public List<String> getStringList(final String property) {
        if (StringUtils.isEmpty(property)) return Collections.unmodifiableList(new ArrayList<String>());

        final String[] propArray = property.split(",");
        final Set<String> props = new HashSet<>();
        for (final String prop : propArray) {
            // Emptiness is checked before quotes are stripped and nothing is trimmed, so
            // "A,'b',,a" gives a and b.
            if (StringUtils.isEmpty(prop)) continue;
            props.add(prop.toLowerCase().replace("\"", "").replace("'", ""));
        }
        return Collections.unmodifiableList(new ArrayList<>(props));
    }
}
