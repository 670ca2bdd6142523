package com.lanvavo.ui.tables;

import com.lanvavo.protocol.ClientAPIProtos;
import com.lanvavo.ui.UiUtils;

/**
 * Update the view
 */
class UpdateViewTask implements Runnable {
    final boolean reloadTable;
    final boolean reloadItems;
    final boolean updateStatus;
    final ProgressTable owner;

    /**
     * Parameter names differ from fields: animate sets reloadTable, updateStatus sets reloadItems,
     * and updateTable sets updateStatus.
     */
    UpdateViewTask(final ProgressTable owner, final boolean animate, final boolean updateStatus, final boolean updateTable) {
        this.owner = owner;
        this.reloadTable = animate;
        this.reloadItems = updateStatus;
        this.updateStatus = updateTable;
    }

    @SuppressWarnings("boxing")
    @Override
    public void run() {

        // Records visibility for the loader thread; when hidden, no layout or reload happens in
        // this run.
        this.owner.loading = this.owner.isVisible();

        if (this.owner.loading) {

            this.owner.viewer.refresh();

            if (this.reloadTable) {
                this.owner.layoutTable();
            }

            // Reload the items if asked to or if enough time has passed
            if (this.reloadItems || this.owner.recentLoads.hasElapsed()) {
                this.owner.startLoader();
            }
        }

        // Update progress immediately based on locally available data
        final ClientAPIProtos.ProgressStatus status = this.owner.buildStatus();
        this.owner.applyStatus(status);

        // Send progress values to action bar.
        this.owner.statusHandler.updateStatus(status);

        this.owner.updateView();

        // Schedule the next update, less often when not visible
        if (this.updateStatus && !this.owner.scheduled) {
            this.owner.scheduled = true;
            // The next run comes 300 ms later while visible and 900 ms while hidden.
            int delay = 300;
            if (!this.owner.loading) {
                delay = delay * 3;
            }
            this.owner.scheduled = false;
            UiUtils.asyncExecIndexed(delay, new NextUpdateTask(this));
        }
    }
}
