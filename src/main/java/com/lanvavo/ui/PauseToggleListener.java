/*
 * Selecting the tray item calls toggleBackupPause on the window fixed at construction, so one menu
 * item covers both labels.
 */
package com.lanvavo.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Tray menu "Pause backup" / "Run backup now".
 */
class PauseToggleListener extends SelectionAdapter {
    final MainWindow window;

    PauseToggleListener(final MainWindow window) {
        this.window = window;
    }

    @Override
    public void widgetSelected(final SelectionEvent event) {
        this.window.toggleBackupPause();
    }
}
