/*
 * Tries to show the next queued event; reset schedules it 300 ms after clearing the current one.
 */
package com.lanvavo.ui.backup;

class ShowNextRunnable implements Runnable {

    private final NotificationComposite owner;

    ShowNextRunnable(final NotificationComposite owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.showNextEvent();
    }

}
