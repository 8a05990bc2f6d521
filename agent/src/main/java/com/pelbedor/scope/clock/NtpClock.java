package com.pelbedor.scope.clock;

/**
 * The system clock; it contacts no time server. Its micros come from a millisecond clock, so
 * durations are measured with the nano ticks.
 */
public class NtpClock implements Clock {
    @Override
    public long currentTimeMicros() {
        // Millisecond resolution scaled by 1000, so the last three digits are always zero, e.g.
        // 1500 ms gives 1500000.
        return System.currentTimeMillis() * 1000;
    }

    @Override
    public long currentNanoTicks() {
        return System.nanoTime();
    }

    @Override
    public boolean isMicrosAccurate() {
        return false;
    }
}
