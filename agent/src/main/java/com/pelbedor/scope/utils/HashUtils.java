/*
 * Hex SHA-1 digests of strings, full or shortened, with null returned for empty input.
 */
package com.pelbedor.scope.utils;

import org.apache.commons.codec.digest.DigestUtils;

public class HashUtils {
    public static String sha1Hex(String str) {
        if (StringUtils.isEmpty(str)) {
            return null;
        }
        return DigestUtils.sha1Hex(str);
    }

    public static String sha1Hex(String str, int length) {
        if (StringUtils.isEmpty(str) || length < 0) {
            return null;
        }
        // Keeps the first length characters of the 40-character hex digest, e.g. 8 gives an
        // 8-character prefix.
        return sha1Hex(str).substring(0, length);
    }
}
