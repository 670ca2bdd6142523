package com.lanvavo.ui;

/**
 * Runnable that refreshes the static backup controller.
 */
class MainWindowRefreshTask implements Runnable {
    final MainWindow window;

    MainWindowRefreshTask(final MainWindow window) {
        this.window = window;
    }

    @Override
    public void run() {
        MainWindow.backupController.refresh();
    }
}
