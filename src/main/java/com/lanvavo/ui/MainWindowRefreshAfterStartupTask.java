package com.lanvavo.ui;

class MainWindowRefreshAfterStartupTask implements Runnable {
    final StartupTask task;

    MainWindowRefreshAfterStartupTask(final StartupTask task) {
        this.task = task;
    }

    /**
     * Refreshes the backend status after the window opens at startup.
     */
    @Override
    public void run() {
        MainWindow.backendClient.refresh();
    }
}
