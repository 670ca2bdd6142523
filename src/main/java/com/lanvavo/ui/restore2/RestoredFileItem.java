/*
 * Restore-progress entry that reads the per-file restore status from the backend and counts a file
 * as transferred once its status is Restored; the polling, the progress field and the app field
 * come from FileProgressItem.
 */
package com.lanvavo.ui.restore2;

import com.lanvavo.protocol.ClientAPIProtos;
import com.lanvavo.protocol.CommonProtos;
import com.lanvavo.ui.backend.BackendClient;
import com.lanvavo.ui.status.StatusDisplay;

public class RestoredFileItem extends FileProgressItem {

    public RestoredFileItem(CommonProtos.FilePath filePath, FileKind fileKind, BackendClient backendClient, StatusDisplay statusDisplay) {
        super(filePath, fileKind, backendClient, statusDisplay);
    }

    @Override
    protected boolean isTransferred() {
        return progress.getStatus() == ClientAPIProtos.FileStatus.Restored;
    }

    @Override
    protected ClientAPIProtos.ProgressStatus computeProgress(long currentTimeMillis) {
        // The time argument is not used; each call asks the backend for the restore progress of
        // this path.
        return app.getFileRestoreProgress(getFilePath());
    }
}
