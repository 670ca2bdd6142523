/*
 * Tray menu listener that shows the main window, the one fixed at construction, each time its item
 * is selected.
 */
package com.lanvavo.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Tray menu "Open Stashbox".
 */
class OpenWindowListener extends SelectionAdapter {
    final MainWindow window;

    OpenWindowListener(final MainWindow window) {
        this.window = window;
    }

    @Override
    public void widgetSelected(final SelectionEvent event) {
        this.window.showMainWindow();
    }
}
