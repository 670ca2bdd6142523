/*
 * Opens the splash dialog with a starting message; because of the null check on
 * MainWindow.splashDialog, later runs do nothing.
 */
package com.lanvavo.ui;

import com.lanvavo.ui.dialog.SplashDialog;

final class StartupMessageTask implements Runnable {
    @Override
    public void run() {
        if (MainWindow.splashDialog == null) {
            MainWindow.splashDialog = new SplashDialog();
            MainWindow.splashDialog.open();
            MainWindow.splashDialog.setMessage("Lanvavo is starting...", null, null);
        }
    }
}
