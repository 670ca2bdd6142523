package com.lanvavo.version;

/** The one place where the client ends the JVM. */
public final class SystemExiter {

    private static volatile boolean exiting;

    private SystemExiter() {
    }

    /** Ends the JVM with the given status. */
    public static void exit(int status) {
        exiting = true;
        System.exit(status);
    }

    /** True once {@link #exit(int)} has been called. */
    public static boolean isExiting() {
        return exiting;
    }
}
