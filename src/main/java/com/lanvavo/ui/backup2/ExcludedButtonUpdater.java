/*
 * Shows the excluded-files link when the shared set holds any path and hides it otherwise;
 * BackupFoldersPanel.updateExcludedButton queues it.
 */
package com.lanvavo.ui.backup2;

import java.util.HashSet;

class ExcludedButtonUpdater implements Runnable {

    final BackupFoldersPanel panel;
    final HashSet excludedPaths;

    ExcludedButtonUpdater(BackupFoldersPanel panel, HashSet paths) {
        this.panel = panel;
        this.excludedPaths = paths;
    }

    @Override
    public void run() {
        boolean shouldBeVisible = excludedPaths.size() > 0;
        if (panel.excludedFilesButton.getVisible() != shouldBeVisible) {
            panel.excludedFilesButton.setVisible(shouldBeVisible);
            // The parent is laid out again only when visibility actually changes.
            panel.getParent().layout(true);
        }
    }
}
