package com.lanvavo.ui.tables;

/**
 * Runnable that calls enableToggle on the owner's action bar when executed.
 */
class ClearTask implements Runnable {
    final AbstractProgressPanel owner;

    ClearTask(final AbstractProgressPanel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.actionBar.enableToggle();
    }
}
