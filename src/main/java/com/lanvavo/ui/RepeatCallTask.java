package com.lanvavo.ui;

class RepeatCallTask implements Runnable {
    final ResultDeliveryTask parent;

    RepeatCallTask(final ResultDeliveryTask parent) {
        this.parent = parent;
    }

    /**
     * Restarts the repeating run with the parent's task, callback, repeat interval and retry delay.
     */
    @Override
    public void run() {
        UiUtils.scheduleCall(this.parent.task.task, this.parent.task.callback, this.parent.task.repeatInterval, this.parent.task.retryDelay, 0);
    }
}
