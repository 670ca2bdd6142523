package com.lanvavo.ui;

class MainWindowRefreshAfterStartupTask implements Runnable {
    final StartupTask task;

    MainWindowRefreshAfterStartupTask(final StartupTask task) {
        this.task = task;
    }

    /**
     * Refreshes the backup controller after the window opens at startup.
     */
    @Override
    public void run() {
        MainWindow.backupController.refresh();
    }
}
