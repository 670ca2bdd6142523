/*
 * Progress item for a backup upload. Each update asks the backend for this path's backup progress,
 * and the item counts as transferred once the latest accepted status is Uploaded.
 */
package com.lanvavo.ui.restore2;

import com.lanvavo.protocol.ClientAPIProtos;
import com.lanvavo.protocol.CommonProtos;
import com.lanvavo.ui.backend.BackendClient;
import com.lanvavo.ui.status.StatusDisplay;

public class UploadedFileItem extends FileProgressItem {
   public UploadedFileItem(CommonProtos.FilePath filePath, FileKind kind, BackendClient app, StatusDisplay softwareState) {
      super(filePath, kind, app, softwareState);
   }

   protected boolean isTransferred() {
      return progress.getStatus() == ClientAPIProtos.FileStatus.Uploaded;
   }

   protected ClientAPIProtos.ProgressStatus computeProgress(long currentTimeMillis) {
      // Runs under updateLock through updateProgress; the returned status then goes through
      // applyProgress's duplicate filtering.
      return app.getBackupProgress(getFilePath());
   }

}
