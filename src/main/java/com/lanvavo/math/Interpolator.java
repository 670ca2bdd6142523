package com.lanvavo.math;

/** Tweening between two values over a duration. */
public final class Interpolator {

    private Interpolator() {
    }

    /**
     * The value at time t of a move from "from" to "to" lasting duration, eased out (fast at
     * first, slowing towards the end); t is clamped to 0..duration.
     */
    public static double interpolate(long t, double from, double to, long duration) {
        if (duration <= 0) {
            return to;
        }
        double x = Math.max(0.0, Math.min(1.0, (double) t / duration));
        double eased = 1.0 - (1.0 - x) * (1.0 - x);
        return from + (to - from) * eased;
    }
}
