/*
 * Resets the progress shown on the owning panel's action bar, for the stopped state.
 */
package com.lanvavo.ui.tables;

class ResetActionBarTask implements Runnable {

    final AbstractProgressPanel owner;

    ResetActionBarTask(AbstractProgressPanel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Posted by onStopped via UiUtils.runAsync.
        this.owner.actionBar.resetProgress();
    }
}
