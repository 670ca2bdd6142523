/*
 * Opens the excluded-files dialog for the panel's current excluded paths and attaches a listener
 * that trims the set when the dialog closes.
 */
package com.lanvavo.ui.backup2;

import com.lanvavo.ui.dialog.ExcludedFilesDialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExcludedFilesButtonListener extends SelectionAdapter {

    final BackupFoldersPanel panel;

    ExcludedFilesButtonListener(BackupFoldersPanel panel) {
        super();
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        // Nothing opens while no excluded path is stored.
        if (panel.excludedPaths.isEmpty()) {
            return;
        }
        ExcludedFilesDialog excludedFilesDialog = new ExcludedFilesDialog(this.panel.settings, panel.excludedPaths);
        // The close listener gets this listener so it can reach the panel's set.
        excludedFilesDialog.getShell().addShellListener(new ExcludedFilesDialogClosedListener(this, excludedFilesDialog));
    }
}
