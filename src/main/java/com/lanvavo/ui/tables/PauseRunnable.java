package com.lanvavo.ui.tables;

class PauseRunnable implements Runnable {

    final AbstractProgressPanel owner;

    PauseRunnable(AbstractProgressPanel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Posted by onPaused via UiUtils.runAsync.
        this.owner.actionBar.showNormalState();
    }
}
