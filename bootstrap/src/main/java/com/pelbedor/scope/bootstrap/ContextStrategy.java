/*
 * Declares how implementations capture the current context into tasks and save or attach it per
 * thread.
 */
package com.pelbedor.scope.bootstrap;

import java.util.concurrent.Callable;

public interface ContextStrategy {

    Runnable wrapInCurrentContext(Runnable runnable);

    Callable wrapInCurrentContext(Callable callable);

    void saveContextForThread(Thread thread);

    void attachContextForThread(Thread thread);
}
