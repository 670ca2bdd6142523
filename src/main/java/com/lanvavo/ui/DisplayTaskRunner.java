package com.lanvavo.ui;

import com.lanvavo.protocol.CommonProtos;
import com.google.common.base.Predicate;

import org.eclipse.swt.widgets.Display;

/**
 * Runs a task off the UI thread for UiUtils.runDisplayTask and tells the UI thread's event loop
 * when it has ended: apply is true while the task still runs.
 */
final class DisplayTaskRunner implements Runnable, Predicate<Long> {
    final Runnable task;
    final Display display;
    private volatile boolean done = false;

    DisplayTaskRunner(final Runnable task, final Display display) {
        this.task = task;
        this.display = display;
    }

    @Override
    public void run() {
        try {
            task.run();
        } catch (Exception e) {
            UiUtils.log.warn("Display task failed", CommonProtos.LogType.UI, CommonProtos.LogSubType.Task, e);
        } finally {
            done = true;
            if (!display.isDisposed()) {
                // A null runnable only wakes the UI thread, so its loop sees done.
                display.asyncExec(null);
            }
        }
    }

    @Override
    public boolean apply(final Long timeSpent) {
        return !done;
    }
}
