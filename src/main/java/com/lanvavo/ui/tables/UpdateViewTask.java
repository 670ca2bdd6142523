package com.lanvavo.ui.tables;

import com.lanvavo.protocol.ClientAPIProtos;
import com.lanvavo.ui.UiUtils;

/**
 * Update the view
 */
class UpdateViewTask implements Runnable {
    final boolean relayoutTable;
    final boolean reloadItems;
    final boolean scheduleNext;
    final ProgressTable owner;

    UpdateViewTask(final ProgressTable owner, final boolean relayoutTable, final boolean reloadItems, final boolean scheduleNext) {
        this.owner = owner;
        this.relayoutTable = relayoutTable;
        this.reloadItems = reloadItems;
        this.scheduleNext = scheduleNext;
    }

    @SuppressWarnings("boxing")
    @Override
    public void run() {

        // Records visibility for the loader thread; when hidden, no layout or reload happens in
        // this run.
        this.owner.tableVisible = this.owner.isVisible();

        if (this.owner.tableVisible) {

            this.owner.viewer.refresh();

            if (this.relayoutTable) {
                this.owner.layoutTable();
            }

            // Reload the items if asked to or if enough time has passed
            if (this.reloadItems || this.owner.recentLoads.hasElapsed()) {
                this.owner.reconcileItems();
            }
        }

        // Update progress immediately based on locally available data
        final ClientAPIProtos.ProgressStatus status = this.owner.buildStatus();
        this.owner.applyStatus(status);

        // Send progress values to action bar.
        this.owner.statusHandler.updateStatus(status);

        this.owner.updateView();

        // Schedule the next update, less often when not visible
        if (this.scheduleNext && !this.owner.scheduled) {
            this.owner.scheduled = true;
            // The next run comes 300 ms later while visible and 900 ms while hidden.
            int delay = 300;
            if (!this.owner.tableVisible) {
                delay = delay * 3;
            }
            this.owner.scheduled = false;
            UiUtils.runAsyncAfter(delay, new NextUpdateTask(this));
        }
    }
}
