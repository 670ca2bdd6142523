/*
 * Listener that brings the main window back into view whenever its event fires, ignoring the
 * event's contents.
 */
package com.lanvavo.ui;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class DisplayActivateListener implements Listener {
    final MainWindow window;

    DisplayActivateListener(final MainWindow window) {
        this.window = window;
    }

    @Override
    public void handleEvent(final Event event) {
        this.window.showMainWindow();
    }
}
