package com.lanvavo.util;

import java.util.concurrent.TimeUnit;

/** Reports a stall once the given number of seconds has passed since it was created. */
public final class StallDetector {

    private final long created = System.nanoTime();
    private final long limitNanos;

    public StallDetector(int seconds) {
        this.limitNanos = TimeUnit.SECONDS.toNanos(seconds);
    }

    public boolean isStalled() {
        return System.nanoTime() - created >= limitNanos;
    }
}
