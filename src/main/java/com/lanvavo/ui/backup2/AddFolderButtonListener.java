/*
 * Forwards clicks on the panel's add-folder button to the folder chooser dialog of that same
 * panel.
 */
package com.lanvavo.ui.backup2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddFolderButtonListener extends SelectionAdapter {

    final BackupFoldersPanel panel;

    AddFolderButtonListener(BackupFoldersPanel panel) {
        super();
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        // The panel is both dialog owner and target; true makes folders already covered show a
        // warning dialog instead of failing silently.
        this.panel.openAddFolderDialog(panel, true);
    }
}
