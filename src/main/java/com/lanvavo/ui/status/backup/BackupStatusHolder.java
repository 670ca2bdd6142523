/*
 * Holds the single BackupStatusView, created when this holder class is first initialized.
 */
package com.lanvavo.ui.status.backup;

class BackupStatusHolder {
    static final BackupStatusView instance = new BackupStatusView();
}
