package com.lanvavo.ui;

class RetryTask implements Runnable {
    final ResultDeliveryTask parent;

    RetryTask(final ResultDeliveryTask parent) {
        this.parent = parent;
    }

    /**
     * Restarts the repeating run with the parent's task, callback, delay and tag.
     */
    @Override
    public void run() {
        UiUtils.scheduleCall(this.parent.task.task, this.parent.task.callback, this.parent.task.delay, this.parent.task.tag, 0);
    }
}
