/*
 * Expands a leading tilde in a path to the current user's home directory, taken from the user.home
 * property.
 */
package com.pelbedor.scope.utils;

public enum PathUtils {
    INSTANCE;

    public String expandTilde(String path) {
        if (StringUtils.isEmpty(path) || !path.startsWith("~")) {
            return path;
        }

        // Only "~" alone or "~/..." is expanded; a form like ~name/x throws.
        if (!path.equals("~") && !path.startsWith("~/")) {
            throw new UnsupportedOperationException("Home dir expansion for other user is not supported.");
        }

        return path.replaceFirst("^~", getUserHome());
    }

    protected String getUserHome() {
        return System.getProperty("user.home");
    }
}
