package com.pelbedor.scope.utils.sourcecode;

public enum SourceCodeUtilsResolver {
    INSTANCE;

    /**
     * If SourceCodeUtils is not yet initialized, this call runs its working-directory scan.
     */
    public SourceCodeUtils get() {
        return SourceCodeUtils.INSTANCE;
    }
}
