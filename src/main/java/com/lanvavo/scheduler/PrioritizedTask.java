/*
 * Pairs a task with the int priority PriorityComparator reads; running it runs the wrapped task.
 */
package com.lanvavo.scheduler;

final class PrioritizedTask implements Runnable {
    final int priority;
    private final Runnable task;

    public PrioritizedTask(final int priority, final Runnable task) {
        this.priority = priority;
        this.task = task;
    }

    public void run() {
        task.run();
    }
}
