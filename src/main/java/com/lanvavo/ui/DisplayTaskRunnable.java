package com.lanvavo.ui;

/**
 * Start-up work done off the UI thread while it keeps dispatching events: shows the splash (when
 * main() chose to) and waits for the backend connection.
 */
class DisplayTaskRunnable implements Runnable {
    final MainWindow window;

    DisplayTaskRunnable(final MainWindow window) {
        this.window = window;
    }

    @Override
    public void run() {
        MainWindow.openSplashDialog();
        MainWindow.backendClient.connectIfNeeded(true);
    }
}
