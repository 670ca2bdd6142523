package com.lanvavo.ui.tables;

/**
 * Runnable that calls showPauseButton on the owner's action bar when executed.
 */
class ShowPauseButtonTask implements Runnable {
    final AbstractProgressPanel owner;

    ShowPauseButtonTask(final AbstractProgressPanel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.actionBar.showPauseButton();
    }
}
