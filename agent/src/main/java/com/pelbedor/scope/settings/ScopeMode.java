package com.pelbedor.scope.settings;

/**
 * Scope: The modes available for Scope Tracer
 */
public enum ScopeMode {
    /**
     * TEST is currently the only mode.
     */
    TEST
}
