package com.lanvavo.util;

/** Counts ticks and answers true on every period-th tick. */
public final class BackoffCounter {

    private int period;
    private int count;

    public BackoffCounter(int period) {
        this.period = Math.max(1, period);
    }

    /** Counts one tick; true when period ticks have been counted since the last true. */
    public synchronized boolean tick() {
        count++;
        if (count >= period) {
            count = 0;
            return true;
        }
        return false;
    }

    public synchronized int getPeriod() {
        return period;
    }

    public synchronized void setPeriod(int period) {
        this.period = Math.max(1, period);
    }
}
