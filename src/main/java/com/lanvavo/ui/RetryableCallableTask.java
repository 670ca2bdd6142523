package com.lanvavo.ui;

import java.util.concurrent.Callable;

final class RetryableCallableTask implements Runnable {
    final Callable task;
    final ResultCallback callback;
    final long delay;
    final long tag;
    final int retries;

    RetryableCallableTask(final Callable task, final ResultCallback callback, final long delay, final long tag, final int retries) {
        this.task = task;
        this.callback = callback;
        this.delay = delay;
        this.tag = tag;
        this.retries = retries;
    }

    /**
     * On success the result goes to the callback through UiUtils.runAsync. Any exception from the
     * task goes to runWithRetry with the same tag, delay and retry count.
     */
    @Override
    public void run() {
        try {
            final Object ret = this.task.call();
            UiUtils.runAsync(new ResultDeliveryTask(this, ret));
        } catch (Exception e) {
            UiUtils.retryCall(this.tag, this.task, this.callback, this.delay, this.retries, e);
        }
    }
}
