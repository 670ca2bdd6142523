/*
 * Renders the stack of every live thread as plain text, with one block per thread and a blank line
 * after each block.
 */
package com.lanvavo.util;

import java.util.Map;

/** Stack traces of all live threads as text. */
public final class ThreadDumps {

    private ThreadDumps() {
    }

    public static String getThreadDump() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            Thread thread = entry.getKey();
            // Header line: the quoted thread name, its state, and " daemon" only for daemon
            // threads, e.g. "main" RUNNABLE.
            sb.append('"').append(thread.getName()).append("\" ").append(thread.getState())
                    .append(thread.isDaemon() ? " daemon" : "").append('\n');
            for (StackTraceElement element : entry.getValue()) {
                sb.append("\tat ").append(element).append('\n');
            }
            sb.append('\n');
        }
        return sb.toString();
    }
}
