package com.lanvavo.ui;

/**
 * Connects to the backend at start-up (up to 100 attempts). A failure closes the splash, shows the
 * connection error and shuts down; otherwise the getting-started wizard is prepared if set-up is
 * still needed.
 */
class LoadingTask implements Runnable {

    @Override
    public void run() {
        try {
            MainWindow.backendClient.connectIfNeeded(true);
        } catch (Exception e) {
            MainWindow.closeSplashDialog();
            UiUtils.runAsync(new ConnectionErrorTask(this, e));
            return;
        }
        UiUtils.runAsync(new PrepareWizardTask(this));
    }
}
