/*
 * Peeks at the start of an input stream as text, by default up to 512 bytes decoded as UTF-8. The
 * stream is reset afterwards so later readers still see all of it.
 */
package com.pelbedor.scope.utils;

import com.pelbedor.scope.logger.ScopeLogger;
import com.pelbedor.scope.logger.ScopeLoggerResolver;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class ScopeIOUtils {

    private static final ScopeLogger LOGGER = ScopeLoggerResolver.INSTANCE.get();

    public static String getSubstring(InputStream byteStream) {
        return getSubstring(byteStream, 512, StandardCharsets.UTF_8);
    }

    public static String getSubstring(InputStream byteStream, int maxChars, Charset charset) {
        try {
            // Marking first lets the finally block rewind the stream to this point. A single read
            // may return fewer bytes than the stream holds.
            byteStream.mark(maxChars);
            byte[] buf = new byte[maxChars];

            int length = byteStream.read(buf);

            // End of stream (-1) or zero bytes read yields an empty string.
            String string = length > 0 ? new String(buf, 0, length, charset) : "";

            return StringUtils.isNotEmpty(string) ? StringUtils.abbreviate(string, maxChars) : "";

        } catch (IOException e) {
            LOGGER.error("Could not be possible to get data from InputStream. " + e.getMessage());
        } finally {
            try {
                byteStream.reset();
            } catch (IOException e) {
                LOGGER.debug("Could not be possible to reset the InputStream. " + e.getMessage());
            }
        }
        return "";
    }
}
