package com.pelbedor.scope.utils;

public enum ClassNameUtils {
    INSTANCE;

    /**
     * The name after the last '.' or '$', e.g. "a.B$C" gives "C".
     */
    public String getMostInnerClassName(String className) {
        return className.substring(Math.max(className.lastIndexOf('.'), className.lastIndexOf('$')) + 1);
    }
}
