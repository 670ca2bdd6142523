package com.lanvavo.ui;

class ResultDeliveryTask implements Runnable {
    final Object result;
    final RetryableCallableTask task;

    ResultDeliveryTask(final RetryableCallableTask task, final Object result) {
        this.task = task;
        this.result = result;
    }

    /**
     * A non-negative delay schedules the task to repeat. A callback exception is retried like a
     * task failure.
     */
    @Override
    public void run() {
        try {
            this.task.callback.accept(this.result);
            if (this.task.delay >= 0L) {
                // The delay is cast to int, so values above Integer.MAX_VALUE wrap.
                UiUtils.asyncExecIndexed((int)this.task.delay, new RetryTask(this));
            }
        } catch (Exception e) {
            UiUtils.retryCall(this.task.tag, this.task.task, this.task.callback, this.task.delay, this.task.retries, e);
        }
    }
}
