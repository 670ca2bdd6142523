package com.lanvavo.ui.tables;

/**
 * Runnable that calls showRunButton on the owner's action bar when executed.
 */
class ShowRunButtonTask implements Runnable {
    final AbstractProgressPanel owner;

    ShowRunButtonTask(final AbstractProgressPanel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.actionBar.showRunButton();
    }
}
