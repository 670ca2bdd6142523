package com.lanvavo.ui;

import java.util.concurrent.Callable;

final class RetryableCallableTask implements Runnable {
    final Callable task;
    final ResultCallback callback;
    final long repeatInterval;
    final long retryDelay;
    final int retries;

    RetryableCallableTask(final Callable task, final ResultCallback callback, final long repeatInterval, final long retryDelay, final int retries) {
        this.task = task;
        this.callback = callback;
        this.repeatInterval = repeatInterval;
        this.retryDelay = retryDelay;
        this.retries = retries;
    }

    /**
     * On success the result goes to the callback through UiUtils.runAsync. Any exception from the
     * task goes to retryCall with the same retry delay, repeat interval and retry count.
     */
    @Override
    public void run() {
        try {
            final Object ret = this.task.call();
            UiUtils.runAsync(new ResultDeliveryTask(this, ret));
        } catch (Exception e) {
            UiUtils.retryCall(this.retryDelay, this.task, this.callback, this.repeatInterval, this.retries, e);
        }
    }
}
