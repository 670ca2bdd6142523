package com.lanvavo.ui.tables;

/**
 * Runnable that calls disableToggle on the owner's action bar when executed.
 */
class ClosePageTask implements Runnable {
    final AbstractProgressPanel owner;

    ClosePageTask(final AbstractProgressPanel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.actionBar.disableToggle();
    }
}
