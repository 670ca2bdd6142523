package com.lanvavo.ui.tables;

class StartRunnable implements Runnable {

    final AbstractProgressPanel owner;

    StartRunnable(AbstractProgressPanel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Posted by onStarted via UiUtils.runAsync.
        this.owner.actionBar.showPausedState();
    }
}
