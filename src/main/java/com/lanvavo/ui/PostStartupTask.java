package com.lanvavo.ui;

/**
 * Pool task queued once the main window is set up: tells the backend this client's version and asks
 * it to push the current status, which fills the tray icon and tooltip.
 */
class PostStartupTask implements Runnable {
    final MainWindow window;

    PostStartupTask(final MainWindow window) {
        this.window = window;
    }

    @Override
    public void run() {
        MainWindow.backendClient.validateVersion();
        MainWindow.backendClient.refresh();
    }
}
