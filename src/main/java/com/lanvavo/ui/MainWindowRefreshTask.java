package com.lanvavo.ui;

/**
 * Runnable that refreshes the static backend client.
 */
class MainWindowRefreshTask implements Runnable {
    final MainWindow window;

    MainWindowRefreshTask(final MainWindow window) {
        this.window = window;
    }

    @Override
    public void run() {
        MainWindow.backendClient.refresh();
    }
}
