package com.lanvavo.scheduler;

import java.util.Comparator;
import java.util.concurrent.PriorityBlockingQueue;

/** The work queue of the shared pool: tasks leave it in the order of the comparator. */
class PriorityTaskQueue extends PriorityBlockingQueue<Runnable> {

    @SuppressWarnings("unchecked")
    PriorityTaskQueue(int initialCapacity, Comparator comparator) {
        super(initialCapacity, comparator);
    }

    /** Queues a task the pool rejected, so that it still runs once a thread is free. */
    void forceAdd(Runnable runnable) {
        super.offer(runnable);
    }
}
