package com.lanvavo.ui.tables;

/**
 * Runnable that calls refresh(false); RefreshAndRescheduleTask passes true instead.
 */
class RefreshOnceTask implements Runnable {
    final AbstractProgressPanel owner;

    RefreshOnceTask(final AbstractProgressPanel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.refresh(false);
    }
}
