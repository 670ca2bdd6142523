package com.lanvavo.ui.tables;

/**
 * Runnable that calls enableToggle on the owner's action bar when executed.
 */
class EnableToggleTask implements Runnable {
    final AbstractProgressPanel owner;

    EnableToggleTask(final AbstractProgressPanel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.actionBar.enableToggle();
    }
}
