package com.lanvavo.ui.tables;

class ReloadRunnable implements Runnable {

    final UpdateViewTask owner;

    ReloadRunnable(UpdateViewTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Asks the owner's owner to schedule an update, passing true, false, false.
        this.owner.owner.scheduleUpdate(true, false, false);
    }
}
