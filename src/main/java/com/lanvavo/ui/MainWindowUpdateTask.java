package com.lanvavo.ui;

class MainWindowUpdateTask implements Runnable {
    final LoadingTask connector;

    MainWindowUpdateTask(final LoadingTask connector) {
        this.connector = connector;
    }

    /**
     * Opens the getting-started wizard only while setup is still needed.
     */
    @Override
    public void run() {
        if (MainWindow.needsSetup) {
            MainWindow.getGettingStartedWizard();
        }
    }
}
