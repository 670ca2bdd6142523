package com.lanvavo.util;

import java.util.concurrent.TimeUnit;

/** Tells at most once per interval that the interval has passed, then starts the next one. */
public final class IntervalTimer {

    private final long intervalNanos;
    private long start = System.nanoTime();

    public IntervalTimer(long intervalMs) {
        this.intervalNanos = TimeUnit.MILLISECONDS.toNanos(intervalMs);
    }

    /** True when the interval begun at construction or at the last true answer has passed. */
    public synchronized boolean hasElapsed() {
        long now = System.nanoTime();
        if (now - start >= intervalNanos) {
            start = now;
            return true;
        }
        return false;
    }
}
