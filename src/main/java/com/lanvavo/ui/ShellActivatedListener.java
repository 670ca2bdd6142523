/*
 * On activation, makes the main shell visible, sets the static MainWindow.mainShellVisible flag
 * and then calls PriorityManager.applyPriority.
 */
package com.lanvavo.ui;

import com.lanvavo.priority.PriorityManager;

import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;

class ShellActivatedListener extends ShellAdapter {
    final MainWindow window;

    ShellActivatedListener(final MainWindow window) {
        super();
        this.window = window;
    }

    @Override
    public void shellActivated(final ShellEvent event) {
        this.window.mainShell.setVisible(true);
        MainWindow.mainShellVisible = true;
        PriorityManager.applyPriority();
    }
}
