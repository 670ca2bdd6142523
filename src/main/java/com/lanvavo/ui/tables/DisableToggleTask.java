package com.lanvavo.ui.tables;

/**
 * Runnable that calls disableToggle on the owner's action bar when executed.
 */
class DisableToggleTask implements Runnable {
    final AbstractProgressPanel owner;

    DisableToggleTask(final AbstractProgressPanel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.actionBar.disableToggle();
    }
}
