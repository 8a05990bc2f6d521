package com.pelbedor.scope.utils;

import java.io.File;
import java.security.CodeSource;

public class JarUtils {

    /**
     * File name of the jar (or classes directory) the class was loaded from, or null when the
     * class has no code source.
     */
    public static String resolveJarName(Class<?> clazz) {
        CodeSource codeSource = clazz.getProtectionDomain().getCodeSource();
        if (codeSource == null || codeSource.getLocation() == null) {
            return null;
        }
        return new File(codeSource.getLocation().getPath()).getName();
    }
}
