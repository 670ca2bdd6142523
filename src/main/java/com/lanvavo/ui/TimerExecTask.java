package com.lanvavo.ui;

/**
 * Runs on the UI thread and schedules the runnable there after the given delay; timerExec may only
 * be called on the UI thread, hence this hop.
 */
final class TimerExecTask implements Runnable {
    final int delayMs;
    final Runnable runnable;

    TimerExecTask(final int delayMs, final Runnable runnable) {
        this.delayMs = delayMs;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        UiUtils.getDisplay().timerExec(this.delayMs, this.runnable);
    }
}
