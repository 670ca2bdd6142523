package com.lanvavo.ui.tables;

/**
 * Runnable that calls refresh(false); ForceReloadTask passes true instead.
 */
class ReloadTask implements Runnable {
    final AbstractProgressPanel owner;

    ReloadTask(final AbstractProgressPanel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.refresh(false);
    }
}
