package com.lanvavo.ui.tables;

/**
 * Runnable that calls refresh(true) on the owning panel; ReloadTask passes false instead.
 */
class ForceReloadTask implements Runnable {
    final AbstractProgressPanel owner;

    ForceReloadTask(final AbstractProgressPanel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.refresh(true);
    }
}
