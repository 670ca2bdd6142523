/*
 * Puts the owning panel's action bar back to its normal look for the running state.
 */
package com.lanvavo.ui.tables;

class ShowRunningBarTask implements Runnable {

    final AbstractProgressPanel owner;

    ShowRunningBarTask(AbstractProgressPanel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Posted by showRunningState via UiUtils.runAsync.
        this.owner.actionBar.showNormalState();
    }
}
