/*
 * Runnable that ProgressTable.addPath hands to the thread pool to load a newly added item's
 * progress once.
 */
package com.lanvavo.ui.tables;

import com.lanvavo.ui.restore2.FileProgressItem;

/**
 * Updates the progress of a newly added item.
 */
class InitialProgressTask implements Runnable {
    final FileProgressItem item;
    final ProgressTable owner;

    InitialProgressTask(final ProgressTable owner, final FileProgressItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void run() {
        // Passes twice the 240000 that the loader loop passes.
        this.item.updateProgress(240000 * 2);
    }
}
