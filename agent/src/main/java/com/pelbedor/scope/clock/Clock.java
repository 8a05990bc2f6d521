package com.pelbedor.scope.clock;

/**
 * Implementations give wall time in microseconds plus a separate nanosecond tick count.
 */
public interface Clock {
    long currentTimeMicros();
    long currentNanoTicks();

    // whether it can report microseconds or not
    boolean isMicrosAccurate();
}
