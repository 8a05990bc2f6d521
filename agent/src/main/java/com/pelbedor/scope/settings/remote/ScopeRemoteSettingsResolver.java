package com.pelbedor.scope.settings.remote;

import com.pelbedor.scope.settings.ScopeSettings;
import com.pelbedor.scope.utils.StringUtils;

/**
 * Fetches the remote settings once; without a DSN there is no backend to ask, so they are EMPTY.
 */
public enum ScopeRemoteSettingsResolver {
    INSTANCE;

    /**
     * Volatile for the double-checked locking below, so the result is published only once it is
     * fully built.
     */
    private volatile ScopeRemoteSettings remoteSettings;

    public ScopeRemoteSettings get(final ScopeSettings settings) {
        if (remoteSettings == null) {
            synchronized (this) {
                if (remoteSettings == null) {
                    // A failed fetch is cached as EMPTY just like a success, so it is never
                    // retried. The settings passed on later calls are ignored.
                    remoteSettings = StringUtils.isEmpty((String) settings.getSetting("SCOPE_DSN"))
                            ? ScopeRemoteSettings.EMPTY
                            : ScopeRemoteSettingsInvoker.INSTANCE.invoke(settings);
                }
            }
        }
        return remoteSettings;
    }
}
