/*
 * Runnable that asks MainWindow for its getting-started wizard only while MainWindow.needsSetup is
 * set.
 */
package com.lanvavo.ui;

class PrepareWizardTask implements Runnable {
    final LoadingTask connector;

    PrepareWizardTask(final LoadingTask connector) {
        this.connector = connector;
    }

    @Override
    public void run() {
        if (MainWindow.needsSetup) {
            MainWindow.getGettingStartedWizard();
        }
    }
}
