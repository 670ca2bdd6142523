/*
 * Handles the remove button by calling refreshItems(true) on the panel.
 */
package com.lanvavo.ui.backup2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveFolderButtonListener extends SelectionAdapter {

    final BackupFoldersPanel panel;

    RemoveFolderButtonListener(BackupFoldersPanel panel) {
        super();
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        // true marks the refresh as enabling, so a non-empty table keeps the status handler's
        // timer.
        this.panel.refreshItems(true);
    }
}
