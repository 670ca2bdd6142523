/*
 * When the excluded-files dialog closes, removes the paths the user chose to back up from the
 * panel's excluded set and queues an update of the link's visibility.
 */
package com.lanvavo.ui.backup2;

import com.lanvavo.protocol.helpers.FilePathHelper;
import com.lanvavo.ui.dialog.ExcludedFilesDialog;

import java.nio.file.Path;
import java.util.HashSet;

import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;

class ExcludedFilesDialogClosedListener extends ShellAdapter {

    final ExcludedFilesDialog dialog;
    final ExcludedFilesButtonListener listener;

    ExcludedFilesDialogClosedListener(ExcludedFilesButtonListener listener, ExcludedFilesDialog excludedFilesDialog) {
        super();
        this.listener = listener;
        this.dialog = excludedFilesDialog;
    }

    @Override
    public void shellClosed(ShellEvent shellEvent) {
        final HashSet<Path> justBackedUp = dialog.getBackedUpPaths();
        // A null or empty result leaves the set and the link unchanged.
        if (justBackedUp != null && justBackedUp.size() > 0) {
            for (Path path : justBackedUp) {
                // Each Path is converted back to the FilePath form the set stores, so removal
                // needs the two forms to be equal.
                listener.panel.excludedPaths.remove(FilePathHelper.create(path));
            }
            // Once the last path is removed the set is empty and the link hides.
            listener.panel.updateExcludedButton(listener.panel.excludedPaths);
        }
    }
}
