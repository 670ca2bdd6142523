/*
 * Adapts StatusDisplay to restore. Here OK is the idle, ready state and IsRestoring is the active
 * one, where the backup view treats OK as active. The text and image overrides switch on the
 * inherited status, handle those two values and pass all others to the superclass. The predicates
 * sort statuses into paused, running and ready, and refresh is turned off.
 */
package com.lanvavo.ui.status.restore;

import com.lanvavo.protocol.ClientAPIProtos.SoftwareStatus;
import com.lanvavo.protocol.helpers.SoftwareStatusHelper;
import com.lanvavo.ui.Images;
import com.lanvavo.ui.status.StatusDisplay;

public class RestoreStatusView extends StatusDisplay {
    RestoreStatusView() {
        title = "Stashbox is restoring your files";
        setMessage("Restoring...", true);
    }

    @Override
    public String getStatusText(String selectedStatusText) {
        switch (status) {
            // OK is the ready state here (see isReadyFor), so the timed text is shown, as the
            // backup view does for a finished backup.
            case OK:
                return getTimedStatusText();

            case IsRestoring:
                return describeProcessing(selectedStatusText);

            default:
                return super.getStatusText(selectedStatusText);
        }
    }

    @Override
    protected String detailedStatusText() {
        switch (status) {
            case IsRestoring:
                return getTitleLine();

            default:
                return super.detailedStatusText();
        }
    }

    public static RestoreStatusView getInstance() {
        return RestoreStatusHolder.instance;
    }

    @Override
    protected void applyStatusResources() {
        switch (status) {
            case OK:
                // These are the same static images the backup view uses for its finished and
                // no-path states.
                setImage(Images.getOkOverlay3());
                setSecondaryImage(Images.getTopIcon());
                break;

            case IsRestoring:
                // An active restore gets the processing animation plus the restoring icon, where
                // backup uses the uploading icon.
                setImageProvider(Images.getProcessingAnimation());
                setSecondaryImage(Images.getRestoringIcon());
                break;

            default:
                super.applyStatusResources();
                break;
        }
    }

    @Override
    public boolean isPausedFor(SoftwareStatus status) {
        // Paused while everything is paused, a wider condition than the backup view's
        // backupIsPaused check.
        return SoftwareStatusHelper.everythingIsPaused(status);
    }

    @Override
    public boolean isRunningFor(SoftwareStatus status) {
        return status == SoftwareStatus.IsRestoring
                | status == SoftwareStatus.Resuming
                || status == SoftwareStatus.Connecting;
    }

    @Override
    public boolean isReadyFor(SoftwareStatus status) {
        return status == SoftwareStatus.OK;
    }

    @Override
    protected boolean isRefreshDue() {
        // No refresh is ever requested, whatever the status.
        return false;
    }

    @Override
    protected String getActivityName() {
        return "run";
    }
}
