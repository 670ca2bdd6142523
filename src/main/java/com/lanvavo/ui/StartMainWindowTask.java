package com.lanvavo.ui;

import com.lanvavo.protocol.CommonProtos;

/**
 * Start of the main window on the pool: waits for the backend connection, then hands itself to
 * StartupTask on the UI thread as the context (window and the path to add).
 */
class StartMainWindowTask implements Runnable {
    final MainWindow window;
    final String path;

    StartMainWindowTask(final MainWindow window, final String path) {
        this.window = window;
        this.path = path;
    }

    /**
     * A failed connection is left to LoadingTask, which reports it and shuts down.
     */
    @Override
    public void run() {
        try {
            MainWindow.backendClient.connectIfNeeded(true);
        } catch (Exception e) {
            MainWindow.logger.warn("Main window not started: no backend connection", CommonProtos.LogType.UI, CommonProtos.LogSubType.Start, e);
            return;
        }
        UiUtils.runAsync(new StartupTask(this));
    }
}
