package com.lanvavo.protocol.helpers;

import com.lanvavo.protocol.ClientAPIProtos.BackupStatusEvent;
import com.lanvavo.protocol.ClientAPIProtos.RestoreConnectionStatusEvent;
import com.lanvavo.protocol.ClientAPIProtos.SoftwareStatus;

/**
 * Builds status events and sorts software statuses into the groups the status views, the tabs and
 * the tray menu branch on.
 */
public class SoftwareStatusHelper {

    public static BackupStatusEvent createBackupStatusEvent(SoftwareStatus status) {
        return BackupStatusEvent.newBuilder().setStatus(status).build();
    }

    public static RestoreConnectionStatusEvent createRestoreStatusEvent(SoftwareStatus status) {
        return RestoreConnectionStatusEvent.newBuilder().setStatus(status).build();
    }

    /**
     * The backend cannot reach its server or the Internet.
     */
    public static boolean isConnectionWarning(SoftwareStatus status) {
        return status == SoftwareStatus.ConnectionWarning || status == SoftwareStatus.InternetError;
    }

    /**
     * Backup is halted, by the user or by the system. A finished backup and a backup with nothing
     * to do are not halted: see backupIsPausedForFinishedOrNothingAdded.
     */
    public static boolean backupIsPaused(SoftwareStatus status) {
        return status == SoftwareStatus.Paused || status == SoftwareStatus.Pausing || backupIsAutoPausedForReason(status);
    }

    public static boolean backupIsPausedForFinishedOrNothingAdded(SoftwareStatus status) {
        return status == SoftwareStatus.PausedForBackupIsFinished || status == SoftwareStatus.PausedForNoBackupPathAdded;
    }

    /**
     * Paused by the system, so running the backup now cannot help; that includes having nothing
     * to back up.
     */
    public static boolean backupIsAutoPaused(SoftwareStatus status) {
        return backupIsAutoPausedForReason(status) || status == SoftwareStatus.PausedForNoBackupPathAdded;
    }

    /**
     * Any state in which the backup is not running, including a finished one.
     */
    public static boolean backupIsPausedOrFinished(SoftwareStatus status) {
        return backupIsPaused(status) || backupIsPausedForFinishedOrNothingAdded(status);
    }

    /**
     * States from which the user can start the backup again: paused by hand, or finished.
     */
    public static boolean finishedBackupOrManuallyPaused(SoftwareStatus status) {
        return status == SoftwareStatus.Paused || status == SoftwareStatus.PausedForBackupIsFinished;
    }

    /**
     * States that halt restores too, not only the backup: a pause by the user and a full disk.
     */
    public static boolean everythingIsPaused(SoftwareStatus status) {
        return status == SoftwareStatus.Paused || status == SoftwareStatus.Pausing
                || status == SoftwareStatus.PausedForNoDiskSpaceLeft;
    }

    private static boolean backupIsAutoPausedForReason(SoftwareStatus status) {
        return status == SoftwareStatus.PausedForBackupNotAllowed || status == SoftwareStatus.PausedForNoQuotaLeft
                || status == SoftwareStatus.PausedForRestoreInProgress || status == SoftwareStatus.PausedForNoDiskSpaceLeft;
    }
}
