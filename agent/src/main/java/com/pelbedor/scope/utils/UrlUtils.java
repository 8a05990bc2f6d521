package com.pelbedor.scope.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * UTF-8 URL encoding; null stays null (a root span has no parent id).
 */
public class UrlUtils {
    private static final String UTF_8 = "UTF-8";

    public static String encodeUtf8(String value) {
        if (value == null) {
            return null;
        }
        try {
            // Form encoding, so a space becomes "+" and "/" becomes "%2F": "a b/c" gives
            // "a+b%2Fc".
            return URLEncoder.encode(value, UTF_8);
        } catch (UnsupportedEncodingException e) {
            // Every JVM must support UTF-8, so this path is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    public static String decodeUtf8(String value) {
        if (value == null) {
            return null;
        }
        try {
            // Decoding turns "+" back into a space, so decoding an encoded value gives the input
            // back.
            return URLDecoder.decode(value, UTF_8);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
