/*
 * Switches the owning panel's action bar to its paused look; the bar decides what that shows.
 */
package com.lanvavo.ui.tables;

class ShowPausedBarTask implements Runnable {

    final AbstractProgressPanel owner;

    ShowPausedBarTask(AbstractProgressPanel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Posted by showPausedState via UiUtils.runAsync.
        this.owner.actionBar.showPausedState();
    }
}
