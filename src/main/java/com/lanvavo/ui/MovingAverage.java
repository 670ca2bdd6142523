package com.lanvavo.ui;

import java.util.ArrayDeque;

/** Average of the last measured values (such as durations in milliseconds). */
public class MovingAverage {

    /** How many of the latest values the average covers. */
    static final int WINDOW = 10;

    private final ArrayDeque<Long> values = new ArrayDeque<>();
    private long sum;
    private int count;

    public synchronized void add(long value) {
        values.addLast(value);
        sum += value;
        if (values.size() > WINDOW) {
            sum -= values.removeFirst();
        }
        count++;
    }

    /** Mean of the latest values, 0 before the first. */
    public synchronized double average() {
        return values.isEmpty() ? 0.0 : (double) sum / values.size();
    }

    /** Values added so far. */
    public synchronized int count() {
        return count;
    }
}
