package com.lanvavo.ui;

/**
 * Runs on the UI thread once DisplayTaskRunnable has ended: the connection attempt is over, so the
 * splash goes.
 */
class DisplayFinishTask implements Runnable {
    final MainWindow window;

    DisplayFinishTask(final MainWindow window) {
        this.window = window;
    }

    @Override
    public void run() {
        MainWindow.closeSplashDialog();
    }
}
