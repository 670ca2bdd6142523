/*
 * Handles tasks the executor refuses. After shutdown it logs the refusal with a thread dump and
 * drops the task; otherwise it forces the task into the queue.
 */
package com.lanvavo.scheduler;

import com.lanvavo.logging.PathLogFormatter;
import com.lanvavo.protocol.CommonProtos;
import com.lanvavo.util.ThreadDumps;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

class RejectedTaskHandler implements RejectedExecutionHandler {
    final OneTimeThreadPoolExecutor pool;

    RejectedTaskHandler(OneTimeThreadPoolExecutor pool) {
        this.pool = pool;
    }

    public void rejectedExecution(final Runnable runnable, final ThreadPoolExecutor threadPoolExecutor) {
        if (pool.isShutdown()) {
            OneTimeThreadPoolExecutor.log.info("Rejecting task because OneTimeThreadPoolExecutor has been shut down.",
                    CommonProtos.LogType.Scheduler, CommonProtos.LogSubType.Shutdown,
                    PathLogFormatter.formatPairs("thread-dump", ThreadDumps.getThreadDump()));
        } else {
            // The cast requires the executor passed in to use a PriorityTaskQueue, while the
            // shutdown check above reads the stored pool.
            final PriorityTaskQueue queue = (PriorityTaskQueue) threadPoolExecutor.getQueue();
            queue.forceAdd(runnable);
        }
    }
}
