package com.pelbedor.scope.rules.http;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Copies headers into the map tagged on a span, with the values of credential headers hidden.
 */
public class HttpHeadersExtractorForSpan {
    /**
     * The extractor keeps no state, so the one shared DEFAULT instance serves every caller.
     */
    public static final HttpHeadersExtractorForSpan DEFAULT = new HttpHeadersExtractorForSpan();

    private static final String HIDDEN = "<hidden>";

    public Map<String, String> extract(HttpHeadersAdapter headersAdapter) {
        // A new map is built on each call, and keys keep the casing the adapter supplies.
        final Map<String, String> headers = new HashMap<String, String>();
        for (Map.Entry<String, String> header : headersAdapter.entries()) {
            // Hidden as the agent's own HTTP logger hides them; this also covers e.g. "Set-Cookie".
            final boolean hidden = StringUtils.containsIgnoreCase(header.getKey(), "Authorization")
                    || StringUtils.containsIgnoreCase(header.getKey(), "Cookie");
            // Matching is by case-insensitive substring, so a name such as "Proxy-Authorization"
            // is hidden as well.
            headers.put(header.getKey(), hidden ? HIDDEN : header.getValue());
        }
        return headers;
    }
}
