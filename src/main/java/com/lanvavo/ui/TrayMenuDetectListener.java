/*
 * On each menu-detect event, such as a right click on the tray icon, pops up the menu given at
 * construction by making it visible.
 */
package com.lanvavo.ui;

import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.widgets.Menu;

/**
 * Right click on the tray icon: shows the tray menu.
 */
class TrayMenuDetectListener implements MenuDetectListener {
    final MainWindow window;
    final Menu menu;

    TrayMenuDetectListener(final MainWindow window, final Menu menu) {
        this.window = window;
        this.menu = menu;
    }

    @Override
    public void menuDetected(final MenuDetectEvent event) {
        this.menu.setVisible(true);
    }
}
