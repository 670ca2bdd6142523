package com.lanvavo.ui.tables;

/**
 * Runnable that calls hideProgress on the owner's action bar when executed.
 */
class HideProgressTask implements Runnable {
    final AbstractProgressPanel owner;

    HideProgressTask(final AbstractProgressPanel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.actionBar.hideProgress();
    }
}
