/*
 * Parses a comma-separated property value into an unmodifiable list of lowercase entries with
 * single and double quotes removed. Duplicates collapse through a hash set, so the result holds
 * each entry once, in no fixed order.
 */
package com.pelbedor.scope.settings.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public enum  ListUtils {
    INSTANCE;
    public List<String> getStringList(String property) {
        if (StringUtils.isEmpty(property)) {
            return Collections.unmodifiableList(new ArrayList<String>());
        }

        // Pieces are not trimmed, so "a, b" yields "a" and " b". Empty pieces from ",," or a
        // trailing comma are skipped. For example, "A,'b',a" gives "a" and "b".
        String[] propArray = property.split(",");
        Set<String> props = new HashSet<>();
        for (String prop : propArray) {
            if (!StringUtils.isEmpty(prop)) {
                props.add(prop.toLowerCase().replace("\"", "").replace("'", ""));
            }
        }
        return Collections.unmodifiableList(new ArrayList<>(props));
    }

    public List<String> getUnrepeatedStringList(String property) {
        return Collections.unmodifiableList(new ArrayList<>(new HashSet<>(getStringList(property))));
    }
}
