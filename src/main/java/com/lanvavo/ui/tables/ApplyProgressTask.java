/*
 * Runnable that pushes the owner's lastPercent value to its action bar's progress display when
 * run.
 */
package com.lanvavo.ui.tables;

class ApplyProgressTask implements Runnable {
    final AbstractProgressPanel owner;

    ApplyProgressTask(final AbstractProgressPanel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.actionBar.setProgress(this.owner.lastPercent);
    }
}
