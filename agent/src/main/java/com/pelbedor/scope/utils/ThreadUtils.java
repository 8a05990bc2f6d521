package com.pelbedor.scope.utils;

/**
 * Static helpers only.
 */
public class ThreadUtils {

    /**
     * Thread name plus id, e.g. "main#1"; names alone can repeat.
     */
    public static String getUniqueId(Thread thread) {
        // Thread ids can be reused once a thread has terminated.
        return thread.getName() + "#" + thread.getId();
    }
}
