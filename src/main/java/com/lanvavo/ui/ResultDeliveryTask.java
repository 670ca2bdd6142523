package com.lanvavo.ui;

class ResultDeliveryTask implements Runnable {
    final Object result;
    final RetryableCallableTask task;

    ResultDeliveryTask(final RetryableCallableTask task, final Object result) {
        this.task = task;
        this.result = result;
    }

    /**
     * A non-negative repeat interval schedules the task to repeat. A callback exception is retried like a
     * task failure.
     */
    @Override
    public void run() {
        try {
            this.task.callback.accept(this.result);
            if (this.task.repeatInterval >= 0L) {
                // The interval is cast to int, so values above Integer.MAX_VALUE wrap.
                UiUtils.runAsyncAfter((int)this.task.repeatInterval, new RepeatCallTask(this));
            }
        } catch (Exception e) {
            UiUtils.retryCall(this.task.retryDelay, this.task.task, this.task.callback, this.task.repeatInterval, this.task.retries, e);
        }
    }
}
