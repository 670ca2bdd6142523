/*
 * Reports that the connection to the background process failed and then shuts the UI down, passing
 * the caught exception on to UiUtils.shutdown.
 */
package com.lanvavo.ui;

import org.eclipse.swt.widgets.Shell;

class ConnectionErrorTask implements Runnable {
    final Exception error;
    final LoadingTask connector;

    ConnectionErrorTask(final LoadingTask connector, final Exception error) {
        this.connector = connector;
        this.error = error;
    }

    @Override
    public void run() {
        // The error dialog gets its own new shell on the display and is ordered before the
        // shutdown call.
        UiUtils.showError(new Shell(UiUtils.getDisplay()), "Failed to connect with the Lanvavo background process. Please make sure it is running and try again.", "Lanvavo error");
        UiUtils.shutdown("Failed to connect with the Lanvavo background process", this.error);
    }
}
