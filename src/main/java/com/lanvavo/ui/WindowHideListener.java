/*
 * Listener that hides the main window instead of letting the event go ahead.
 */
package com.lanvavo.ui;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class WindowHideListener implements Listener {
    final MainWindow window;

    WindowHideListener(final MainWindow window) {
        this.window = window;
    }

    @Override
    public void handleEvent(final Event event) {
        this.window.hideMainWindow();
        // Setting doit to false cancels the event's default action.
        event.doit = false;
    }
}
