/*
 * Presents OkHttp Headers as a read-only list of name/value pairs, joining each name's values into
 * one string with "|".
 */
package com.pelbedor.scope.rules.headers;

import com.pelbedor.scope.rules.http.HttpHeadersAdapter;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;

import org.apache.commons.lang3.StringUtils;

public class OkHttp3HeadersAdapter implements HttpHeadersAdapter {
    private final Headers headers;

    public OkHttp3HeadersAdapter(Headers headers) {
        this.headers = headers;
    }

    public Iterable<Map.Entry<String, String>> entries() {
        // A null Headers object yields an empty, read-only set of entries.
        if (headers == null) {
            return Collections.unmodifiableMap(new HashMap<String, String>()).entrySet();
        } else {
            Map<String, String> headersMap = new HashMap<String, String>();
            for (Map.Entry<String, List<String>> entry : headers.toMultimap().entrySet()) {
                // Names with no values are dropped, and values such as ["a","b"] become "a|b".
                if (entry.getValue() != null && entry.getValue().size() > 0) {
                    headersMap.put(entry.getKey(), StringUtils.join(entry.getValue(), "|"));
                }
            }
            return Collections.unmodifiableMap(headersMap).entrySet();
        }
    }
}
