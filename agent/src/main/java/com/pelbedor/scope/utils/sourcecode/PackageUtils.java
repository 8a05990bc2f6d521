package com.pelbedor.scope.utils.sourcecode;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class PackageUtils {
    private static final String PACKAGE_PREFIX = "package ";

    /**
     * Returns the name on the first line starting with "package ", or "" for the default package.
     */
    public static String extractPackageFromSource(String path) throws IOException {
        // Always read as UTF-8, whatever the platform default. An IOException from opening or
        // reading the file propagates to the caller.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String trimmed = line.trim();
                if (trimmed.startsWith(PACKAGE_PREFIX)) {
                    int end = trimmed.indexOf(';');
                    // A line without ';' keeps the rest of the line, so "package a.b" gives "a.b".
                    return trimmed.substring(PACKAGE_PREFIX.length(), end != -1 ? end : trimmed.length()).trim();
                }
            }
        }
        return "";
    }
}
