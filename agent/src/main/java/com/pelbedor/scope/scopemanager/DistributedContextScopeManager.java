package com.pelbedor.scope.scopemanager;

import io.opentracing.util.ThreadLocalScopeManager;

/**
 * The active span is kept per thread.
 */
public class DistributedContextScopeManager extends ThreadLocalScopeManager {
}
