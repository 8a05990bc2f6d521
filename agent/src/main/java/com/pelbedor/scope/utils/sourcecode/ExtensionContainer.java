package com.pelbedor.scope.utils.sourcecode;

/**
 * The source file extension the scan looks for, without the dot.
 */
public class ExtensionContainer {
    private final String extension;

    public ExtensionContainer(String extension) {
        this.extension = extension;
    }

    /**
     * A new one-element array on each call, so changing it leaves the stored extension as it was.
     */
    public String[] getExtensions() {
        return new String[]{extension};
    }

    public String getSourceExtension() {
        return extension;
    }
}
