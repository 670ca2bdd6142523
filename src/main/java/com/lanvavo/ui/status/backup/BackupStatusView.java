/*
 * Adapts StatusDisplay to the backup activity. Each override switches on the inherited status
 * field, handles the finished, no-path and OK cases itself, and leaves every other status to the
 * superclass. The three predicates sort a SoftwareStatus into paused, running or ready: paused and
 * ready use SoftwareStatusHelper, and running uses an explicit list of three values. Callers share
 * one instance through BackupStatusHolder.
 */
package com.lanvavo.ui.status.backup;

import com.lanvavo.protocol.ClientAPIProtos.SoftwareStatus;
import com.lanvavo.protocol.helpers.SoftwareStatusHelper;
import com.lanvavo.ui.Images;
import com.lanvavo.ui.status.StatusDisplay;

public class BackupStatusView extends StatusDisplay {
    /**
     * Package-private, so other code reaches the shared instance through getInstance; it sets the
     * title and the starting message before any status is applied.
     */
    BackupStatusView() {
        title = "Stashbox is backing up your files";
        setMessage("Backing up...", true);
    }

    public static BackupStatusView getInstance() {
        return BackupStatusHolder.instance;
    }

    @Override
    public String getStatusText(String selectedStatusText) {
        switch (status) {
            // A finished backup shows the timed text instead of the text the caller selected.
            case PausedForBackupIsFinished:
                return getTimedStatusText();

            // With no backup path, the text is empty rather than the superclass text.
            case PausedForNoBackupPathAdded:
                return "";

            case OK:
                return describeProcessing(selectedStatusText);

            default:
                return super.getStatusText(selectedStatusText);
        }
    }

    @Override
    protected String detailedStatusText() {
        switch (status) {
            case PausedForBackupIsFinished:
                return "Your backup is up to date";

            case PausedForNoBackupPathAdded:
                return "You have not added anything to backup";

            case OK:
                return getTitleLine();

            default:
                return super.detailedStatusText();
        }
    }

    @Override
    protected void applyStatusResources() {
        switch (status) {
            case PausedForBackupIsFinished:
            case PausedForNoBackupPathAdded:
                setImage(Images.getOkOverlay3());
                setSecondaryImage(Images.getTopIcon());
                break;

            case OK:
                // OK means a backup is under way, so an animated image provider replaces the
                // static image that the two paused cases use.
                setImageProvider(Images.getProcessingAnimation());
                setSecondaryImage(Images.getUploadingIcon());
                break;

            default:
                super.applyStatusResources();
                break;
        }
    }

    @Override
    public boolean isPausedFor(SoftwareStatus status) {
        return SoftwareStatusHelper.backupIsPaused(status);
    }

    @Override
    public boolean isRunningFor(SoftwareStatus status) {
        // Resuming and Connecting count as running alongside OK.
        return status == SoftwareStatus.OK
                || status == SoftwareStatus.Resuming
                || status == SoftwareStatus.Connecting;
    }

    @Override
    public boolean isReadyFor(SoftwareStatus status) {
        return SoftwareStatusHelper.backupIsPausedForFinishedOrNothingAdded(status);
    }

    @Override
    protected String getActivityName() {
        return "backup";
    }
}
