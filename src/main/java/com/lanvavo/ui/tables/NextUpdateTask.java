/*
 * Runnable that calls scheduleUpdate(true, false, false) on the object reached through
 * owner.owner.
 */
package com.lanvavo.ui.tables;

class NextUpdateTask implements Runnable {

    final UpdateViewTask owner;

    NextUpdateTask(UpdateViewTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.owner.scheduleUpdate(true, false, false);
    }
}
