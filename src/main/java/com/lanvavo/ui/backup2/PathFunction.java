/*
 * Maps a table item to a Path for the validator's live list of backed-up folders.
 */
package com.lanvavo.ui.backup2;

import com.lanvavo.ui.restore2.UploadedFileItem;
import com.google.common.base.Function;

import java.nio.file.Path;
import java.nio.file.Paths;

class PathFunction implements Function<UploadedFileItem, Path> {

    final BackupFoldersPanel panel;

    PathFunction(BackupFoldersPanel panel) {
        this.panel = panel;
    }

    @Override
    public Path apply(UploadedFileItem uploadedFileItem) {
        // Built from the stored path string as it is, without resolving links or normalizing.
        return Paths.get(uploadedFileItem.getFilePath().getPath());
    }
}
