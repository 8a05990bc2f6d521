/*
 * Draws random non-zero long ids from the current thread's ThreadLocalRandom, drawing again
 * whenever the result is zero.
 */
package com.pelbedor.codescope.tracing.utils;

import java.util.concurrent.ThreadLocalRandom;

public class Utils {
    public static long uniqueId(){
        long val = 0;
        while (val == 0) {
            val = ThreadLocalRandom.current().nextLong();
        }
        return val;
    }
}
