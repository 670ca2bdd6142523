package com.lanvavo.ui.tables;

/**
 * Runnable that calls refresh(true) on the owning panel; RefreshOnceTask passes false instead.
 */
class RefreshAndRescheduleTask implements Runnable {
    final AbstractProgressPanel owner;

    RefreshAndRescheduleTask(final AbstractProgressPanel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.refresh(true);
    }
}
