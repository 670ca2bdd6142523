package com.lanvavo.ui;

import java.util.ArrayDeque;

/** Average of the last samples of a rate (such as progress per millisecond). */
public class RateTracker {

    /** How many of the latest samples the average covers. */
    static final int WINDOW = 10;

    private final ArrayDeque<Double> samples = new ArrayDeque<>();
    private double sum;
    private int sampleCount;

    public synchronized void addSample(double sample) {
        samples.addLast(sample);
        sum += sample;
        if (samples.size() > WINDOW) {
            sum -= samples.removeFirst();
        }
        sampleCount++;
    }

    /** Mean of the latest samples, 0 before the first. */
    public synchronized double getAverage() {
        return samples.isEmpty() ? 0.0 : sum / samples.size();
    }

    /** Samples added since construction or the last reset. */
    public synchronized int getSampleCount() {
        return sampleCount;
    }

    public synchronized void reset() {
        samples.clear();
        sum = 0;
        sampleCount = 0;
    }
}
