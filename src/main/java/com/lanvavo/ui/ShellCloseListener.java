package com.lanvavo.ui;

import com.lanvavo.files.FileUtil;

import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;

/**
 * On the getting-started wizard: once it closes with set-up done (a key store exists), the main
 * window opens. An unfinished wizard shuts the program down through its own close listener.
 */
class ShellCloseListener extends ShellAdapter {

    @Override
    public void shellClosed(final ShellEvent event) {
        if (FileUtil.keyStoreExists()) {
            MainWindow.needsSetup = false;
            MainWindow.startMinimized = false;
            MainWindow.getMainWindow().showMainWindow();
        }
    }
}
