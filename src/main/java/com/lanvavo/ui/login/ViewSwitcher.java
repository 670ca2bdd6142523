package com.lanvavo.ui.login;

import com.lanvavo.protocol.CommonProtos;
import com.lanvavo.ui.backend.BackendClient;
import com.lanvavo.ui.restore2.FileKind;
import com.lanvavo.ui.restore2.UploadedFileItem;
import com.lanvavo.ui.status.StatusDisplay;

/**
 * A backup item whose view can switch, as ViewSwitchListener needs: the listener backs the item
 * up on the BackupFoldersPanel, then switches the view. Nothing in the tree creates one yet.
 */
abstract class ViewSwitcher extends UploadedFileItem {

    ViewSwitcher(CommonProtos.FilePath filePath, FileKind kind, BackendClient app, StatusDisplay softwareState) {
        super(filePath, kind, app, softwareState);
    }
    abstract void switchView();
}
