/*
 * Interrupts the panel's table loader each time its window is activated.
 */
package com.lanvavo.ui.backup2;

import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;

class ShellActivatedListener extends ShellAdapter {

    final BackupFoldersPanel panel;

    ShellActivatedListener(BackupFoldersPanel panel) {
        super();
        this.panel = panel;
    }

    @Override
    public void shellActivated(ShellEvent e) {
        this.panel.interruptLoader();
    }
}
