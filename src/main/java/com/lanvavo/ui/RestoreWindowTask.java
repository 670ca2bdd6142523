package com.lanvavo.ui;

/**
 * Brings the main window to the front, e.g. when a second start asked the backend for it.
 */
class RestoreWindowTask implements Runnable {
    final MainWindow window;

    RestoreWindowTask(final MainWindow window) {
        this.window = window;
    }

    @Override
    public void run() {
        this.window.showMainWindow();
    }
}
