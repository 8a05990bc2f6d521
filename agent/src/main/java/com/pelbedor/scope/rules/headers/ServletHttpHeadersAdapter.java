/*
 * Presents a header map to HttpHeadersAdapter callers by returning that map's own entry set.
 */
package com.pelbedor.scope.rules.headers;

import com.pelbedor.scope.rules.http.HttpHeadersAdapter;

import java.util.Map;

public class ServletHttpHeadersAdapter implements HttpHeadersAdapter {
    /**
     * The map is kept as given rather than copied, so later changes to it show up in entries().
     */
    private final Map<String, String> headers;

    public ServletHttpHeadersAdapter(Map<String, String> headers) {
        this.headers = headers;
    }

    @Override
    public Iterable<Map.Entry<String, String>> entries() {
        return headers.entrySet();
    }
}
