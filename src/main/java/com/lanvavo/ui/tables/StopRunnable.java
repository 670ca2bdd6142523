package com.lanvavo.ui.tables;

class StopRunnable implements Runnable {

    final AbstractProgressPanel owner;

    StopRunnable(AbstractProgressPanel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Posted by onStopped via UiUtils.runAsync.
        this.owner.actionBar.resetProgress();
    }
}
