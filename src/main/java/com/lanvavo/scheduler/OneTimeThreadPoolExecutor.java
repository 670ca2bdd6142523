/*
 * Runs one-off tasks on a singleton pool backed by a priority queue. Each task is wrapped with an
 * int priority, except a random 1 in 200 that is submitted bare. tryAccept is the admission path
 * for callers that pass a load level. It runs the task at once when enough core threads are idle.
 * Otherwise it refuses when the backlog is large, and else accepts at random with odds that rise
 * with pressure and with time since lastTickNanos. enqueue submits at priority 1, and tasks the
 * pool refuses go to RejectedTaskHandler.
 */
package com.lanvavo.scheduler;

import com.lanvavo.logging.PathLogFormatter;
import com.lanvavo.protocol.CommonProtos;
import com.lanvavo.util.StringUtils;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Random;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class OneTimeThreadPoolExecutor extends ThreadPoolExecutor {
    static final Logger log = LoggerFactory.getLogger(OneTimeThreadPoolExecutor.class);

    @Inject
    public OneTimeThreadPoolExecutor() {
        // Core size is StringUtils.getThreadCount() and max is 1.5 times that, truncated, so 4
        // gives 6. Publishing to OneTimeThreadPoolHolder makes getInstance return the most
        // recently constructed instance.
        this("One", StringUtils.getThreadCount(), (int) (StringUtils.getThreadCount() * 1.5));
        OneTimeThreadPoolHolder.instance = this;
    }

    private OneTimeThreadPoolExecutor(final String name, final int corePoolSize, final int maxPoolSize) {
        // Threads above core size exit after 20 s idle.
        super(corePoolSize, maxPoolSize,
                20L, TimeUnit.SECONDS,
                new PriorityTaskQueue(1, new PriorityComparator()));
        setThreadFactory(new NamedThreadFactory(name));
        setRejectedExecutionHandler(new RejectedTaskHandler(this));
    }

    public void enqueue(final Runnable runnable) {
        executeWithPriority(runnable, 1);
    }

    public static OneTimeThreadPoolExecutor getInstance() {
        return OneTimeThreadPoolHolder.instance;
    }

    /**
     * One generator serves both the admission draw and the 1-in-200 choice; java.util.Random is
     * thread-safe.
     */
    private final static Random random = new Random();

    public boolean tryAccept(final Runnable runnable, final int lowerLimit, final double currentPressure, final long lastTickNanos) {
        long queueSize = queueSize();

        if (tryRunNow(runnable, queueSize, lowerLimit, currentPressure)) {
            return true;
        }
        double pressureWithTime = computePressure(currentPressure, lastTickNanos);
        // Threads running beyond core size count as backlog too. With 10 queued and 3 such
        // threads, the total of 13 exceeds 12 and the task is refused.
        queueSize += getPoolSize() - getCorePoolSize();

        if (queueSize > 12) {
            return false;
        }
        long queueRoom = StringUtils.subtract(15, queueSize);
        if (queueRoom < 0) {
            return false;
        }
        // The odds are pressure divided by the room left, passed to StringUtils.clamp with bounds
        // 1e-5 and 1. That same value, not currentPressure, then sets the task's priority.
        double acceptProbability = StringUtils.clamp(pressureWithTime / queueRoom, 1e-5, 1.0);
        if (random.nextDouble() < acceptProbability) {
            executeWithPressure(runnable, acceptProbability);
            return true;
        }
        return false;
    }

    private double computePressure(final double currentPressure, final long lastTickNanos) {
        // lastTickNanos is subtracted from System.nanoTime(), so it must be a nanoTime reading. Adds
        // 0.1 per elapsed second, capped at 50 s (at most +5).
        final double timeBoost = 0.1 * Math.min((System.nanoTime() - lastTickNanos) / 1e9, 50);
        return currentPressure + timeBoost;
    }

    private int queueSize() {
        return getQueue().size();
    }

    private boolean tryRunNow(final Runnable runnable, final long queueSize, final int lowerLimit, final double currentPressure) {
        long threadCount = getCorePoolSize();
        // getActiveCount includes busy threads above core size, so this figure can be zero or
        // negative once the pool has grown.
        long idleCoreThreads = threadCount - getActiveCount();
        // idleCoreThreads is the number of idle core threads. The task is taken when the queue, less
        // those idle threads, is below lowerLimit.
        if (queueSize - idleCoreThreads < lowerLimit) {
            executeWithPressure(runnable, currentPressure);
            return true;
        }
        return false;
    }

    private void executeWithPressure(final Runnable runnable, final double currentPressure) {
        executeWithPriority(runnable, toPriority(currentPressure));
    }

    /**
     * The wrapper's priority is what PriorityComparator sorts by; a task submitted without the
     * wrapper sorts as 5.
     */
    public void executeWithPriority(final Runnable runnable, final int priority) {
        if (random.nextInt(200) == 0) {
            //We run 0,5% of tasks directly, without a priority wrapper
            execute(runnable);
        } else {
            execute(new PrioritizedTask(priority, runnable));
        }
    }

    /**
     * Scales pressure by 5 and passes it to StringUtils.clamp with bounds 1 and 4. The int cast
     * then truncates, so a scaled 2.5 becomes priority 2.
     */
    private int toPriority(final double currentPressure) {
        return (int) StringUtils.clamp(currentPressure * 5, 1, 4);
    }

    @Override
    protected void beforeExecute(final Thread thread, final Runnable runnable) {
        // With debug logging on, the worker thread takes the task's toString as its name, and the
        // name stays after the task ends.
        if (log.isDebugEnabled()) {
            String name = runnable.toString();
            thread.setName(name);
            if (log.isDebugEnabled()) {
                log.debug("Executing one-time task ", CommonProtos.LogType.Scheduler, CommonProtos.LogSubType.Task,
                        PathLogFormatter.format(name));
            }
        }
        super.beforeExecute(thread, runnable);
    }

}
