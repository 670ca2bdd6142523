package com.lanvavo.ui;

import org.bridj.Platform;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Menu;

/**
 * Click or double click on the tray icon shows the main window; on macOS, where a status item
 * click is expected to open its menu, a click shows the menu.
 */
class TrayClickListener implements SelectionListener {
    final MainWindow window;
    final Menu menu;

    TrayClickListener(final MainWindow window, final Menu menu) {
        this.window = window;
        this.menu = menu;
    }

    @Override
    public void widgetSelected(final SelectionEvent event) {
        if (Platform.isMacOSX()) {
            this.menu.setVisible(true);
        } else {
            this.window.showMainWindow();
        }
    }

    @Override
    public void widgetDefaultSelected(final SelectionEvent event) {
        this.window.showMainWindow();
    }
}
