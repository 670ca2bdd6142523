/*
 * Tray menu handler that ends the whole program instead of only hiding the window.
 */
package com.lanvavo.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Tray menu "Close": ends the program.
 */
class CloseMenuListener extends SelectionAdapter {
    final MainWindow window;

    CloseMenuListener(final MainWindow window) {
        this.window = window;
    }

    @Override
    public void widgetSelected(final SelectionEvent event) {
        // The message is the shutdown reason handed to UiUtils.
        UiUtils.shutdown("User closed Stashbox from the tray menu", null);
    }
}
