package com.lanvavo.ui;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * The platform asked the application to open (e.g. from the dock): shows the main window.
 */
final class PlatformOpenHandler implements Listener {

    @Override
    public void handleEvent(final Event event) {
        MainWindow.getMainWindow().showMainWindow();
    }
}
