package com.pelbedor.scope.rules.http;

import java.util.Map;

/**
 * Gives the headers of an HTTP library as name/value entries, one value per name.
 */
public interface HttpHeadersAdapter {
    /**
     * Names should be unique; the extractor keeps only the last value it sees for each name.
     */
    Iterable<Map.Entry<String, String>> entries();
}
