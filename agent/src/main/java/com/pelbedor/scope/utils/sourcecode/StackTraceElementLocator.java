/*
 * Returns the innermost frame on the current thread's stack whose class has a scanned source file,
 * skipping this locator's own frames, or null if there is none.
 */
package com.pelbedor.scope.utils.sourcecode;

public enum StackTraceElementLocator {
    INSTANCE;

    public StackTraceElement getFirstWithSourceCode() {
        for (StackTraceElement elem : Thread.currentThread().getStackTrace()) {
            if (!this.getClass().getName().equals(elem.getClassName()) && SourceCodeUtils.INSTANCE.get(elem.getClassName()).hasSourceCodeFilePath()) {
                return elem;
            }
        }
        return null;
    }

}
