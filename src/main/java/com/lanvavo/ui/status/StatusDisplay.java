/*
 * Turns the current software status into user-facing texts and images and builds countdown lines
 * for the next scheduled activity. setStatus stores the status and calls applyStatusResources,
 * which picks the overlay and secondary images. Separately, setMessageWithDetail stores message
 * state that getTitleLine and describeProcessing read. getTimedStatusText appends a "Next … in …"
 * sentence that is cached for a minute, and setNextTime clears that cache when the target time
 * changes. Subclasses decide what counts as paused, running or ready and supply the activity name.
 */
package com.lanvavo.ui.status;

import com.lanvavo.protocol.ClientAPIProtos;
import com.lanvavo.ui.ImageCycler;
import com.lanvavo.ui.Images;
import com.lanvavo.util.StringUtils;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.Locale;

import org.ocpsoft.prettytime.Duration;
import org.ocpsoft.prettytime.PrettyTime;
import org.ocpsoft.prettytime.units.JustNow;
import org.eclipse.swt.graphics.Image;

/**
 * Maps the software status to user-facing text and images. Subclasses decide which statuses count
 * as paused, running or ready, and supply the activity name.
 */
public abstract class StatusDisplay {
    protected ClientAPIProtos.SoftwareStatus status;
    protected String title;
    private String detail;
    private Image image;
    private Image secondaryImage;
    private ImageCycler imageProvider;
    private boolean useProvider;

    private String statusText = "";
    private String baseText = "";
    private boolean runningSmoothly;
    /**
     * Built with a reference date of 0 so that a Date holding a span in milliseconds is formatted
     * as that span.
     */
    private PrettyTime timeFormatter;
    /**
     * Epoch milliseconds of the next activity; -1 until setNextTime is called.
     */
    private long nextTime = -1L;
    private String nextMessage = "";

    /**
     * The formatter is created before setStatus so it exists before any other call; removing
     * JustNow keeps short spans from being reported as just now instead of as minutes.
     */
    protected StatusDisplay() {
        timeFormatter = new PrettyTime(new Date(0), Locale.ENGLISH);
        timeFormatter.removeUnit(JustNow.class);
        setStatus(ClientAPIProtos.SoftwareStatus.Connecting);
    }

    /**
     * Every status passes isStatusAllowed, and the images are reapplied even when the status is
     * unchanged.
     */
    public synchronized void setStatus(ClientAPIProtos.SoftwareStatus newStatus) {
        if (isStatusAllowed(newStatus)) {
            status = newStatus;
            applyStatusResources();
        }
    }

    public ClientAPIProtos.SoftwareStatus getStatus() {
        return status;
    }

    /**
     * Returns the cycler's current frame after setImageProvider, and the fixed image after
     * setImage, since each setter flips useProvider.
     */
    public Image getImage() {
        return useProvider ? imageProvider.getCurrentImage() : image;
    }

    public Image getSecondaryImage() {
        return secondaryImage;
    }

    /**
     * Statuses not listed, such as running states, give an empty string.
     */
    public String getStatusText(String defaultMessage) {
        switch (status) {
            case Connecting:
                return "Connecting...";
            case ConnectionWarning:
                return "Can't connect to Stashbox server. Connecting...";
            case InternetError:
                return "Unable to connect to the Internet.";
            case Paused:
                return "Paused.";
            case Pausing:
                return "Pausing...";
            case PausedForBackupNotAllowed:
                return "Paused - With free accounts you can only do backup from one computer.";
            case PausedForNoQuotaLeft:
                return "Paused - No backup space left.";
            case PausedForRestoreInProgress:
                return "Paused - A restore is being made.";
            case PausedForNoDiskSpaceLeft:
                return "Paused - No disk space left.";
            case Resuming:
                return "Resuming...";
            default:
                return "";
        }
    }

    public String getDetailText() {
        return detailedStatusText();
    }

    /**
     * Subclasses can override this to add their own statuses; unlisted statuses give an empty
     * string.
     */
    protected String detailedStatusText() {
        switch (status) {
            case Connecting:
                return "Stashbox is establishing a secure connection...";
            case ConnectionWarning:
                return "Stashbox is unable to contact its server. Connecting...";
            case InternetError:
                return "Stashbox is unable to connect to the Internet. Please make sure your Internet connection is working";
            case Paused:
                return "Stashbox is paused";
            case Pausing:
                return "Stashbox is pausing...";
            case PausedForBackupNotAllowed:
                return "Backup is paused because this computer is not the backup computer for this account";
            case PausedForNoQuotaLeft:
                return "Backup is paused because there's no backup space left on your account";
            case PausedForRestoreInProgress:
                return "Backup is paused while you are restoring files";
            case PausedForNoDiskSpaceLeft:
                return "Stashbox is paused because there's no space left on your hard drive";
            case Resuming:
                return "Stashbox is resuming";
            default:
                return "";
        }
    }

    /**
     * The default branch sets nothing, so unlisted statuses keep whatever images were set last.
     */
    protected void applyStatusResources() {
        switch (status) {
            case Connecting:
                setImage(Images.getConnectingOverlay());
                setSecondaryImage(Images.getTopIcon());
                break;
            case ConnectionWarning:
            case InternetError:
                setImage(Images.getWarningOverlay());
                setSecondaryImage(Images.getWarningIcon());
                break;
            case Paused:
                setImage(Images.getPausedOverlay());
                setSecondaryImage(Images.getPausedIcon());
                break;
            case Pausing:
                setImage(Images.getPausedOverlay());
                setSecondaryImage(Images.getPausedIcon());
                break;
            case PausedForBackupNotAllowed:
                setImage(Images.getPausedOverlay());
                setSecondaryImage(Images.getTopIcon());
                break;
            case PausedForNoQuotaLeft:
                setImage(Images.getPausedOverlay());
                setSecondaryImage(Images.getPausedIcon());
                break;
            case PausedForRestoreInProgress:
                setImage(Images.getPausedOverlay());
                setSecondaryImage(Images.getPausedIcon());
                break;
            case PausedForNoDiskSpaceLeft:
                setImage(Images.getPausedOverlay());
                setSecondaryImage(Images.getPausedIcon());
                break;
            case Resuming:
                setImage(Images.getConnectingOverlay());
                setSecondaryImage(Images.getTopIcon());
                break;
            default:
                break;
        }
    }

    protected void setImage(Image image) {
        this.image = image;
        useProvider = false;
    }

    protected void setImageProvider(ImageCycler provider) {
        this.imageProvider = provider;
        this.useProvider = true;
    }

    protected void setSecondaryImage(Image image) {
        secondaryImage = image;
    }

    private boolean isStatusAllowed(ClientAPIProtos.SoftwareStatus newStatus) {
        return true;
    }

    public abstract boolean isPausedFor(ClientAPIProtos.SoftwareStatus status);

    public boolean isPaused() {
        return isPausedFor(status);
    }

    public abstract boolean isRunningFor(ClientAPIProtos.SoftwareStatus status);

    public boolean isRunning() {
        return isRunningFor(status);
    }

    public abstract boolean isReadyFor(ClientAPIProtos.SoftwareStatus status);

    public boolean isReady() {
        return isReadyFor(status);
    }

    /**
     * For example, title "Backup" and detail "3 files" give "Backup - 3 files"; a null or empty
     * detail gives the title alone.
     */
    protected String getTitleLine() {
        if (runningSmoothly) {
            return "Stashbox is running smoothly";
        } else {
            return StringUtils.isNullOrEmpty(detail) ? title
                : title + " - " + detail;
        }
    }

    /**
     * Only the last path element is shown. For example, "/home/u/docs/report.pdf" adds a line
     * "Processing file report.pdf", passed through StringUtils.truncate with a limit of 46.
     */
    protected String describeProcessing(String fileOnTop) {
        if (runningSmoothly) {
            return "Stashbox is running smoothly";
        } else {
            String processing = statusText;
            if (!StringUtils.isNullOrEmpty(fileOnTop)) {
                Path path = Paths.get(fileOnTop);
                path = path.getFileName();
                processing += "\nProcessing file " + StringUtils.truncate(path.toString(), 46, false);
            }
            return processing;
        }
    }

    public void setMessage(String message, boolean isReady) {
        setMessageWithDetail(message, "", isReady);
    }

    /**
     * isReady becomes runningSmoothly, which makes getTitleLine and describeProcessing return the
     * fixed smooth-running text instead of this message.
     */
    public void setMessageWithDetail(String message, String detail, boolean isReady) {
        statusText = message;
        this.detail = detail;
        runningSmoothly = isReady;
    }

    /**
     * A System.nanoTime deadline; -1 forces the countdown to be recomputed on the next call.
     */
    private long refreshDeadline = -1;

    protected boolean isRefreshDue() {
        return refreshDeadline < 0 || System.nanoTime() > refreshDeadline;
    }

    /**
     * For example, with nextTime 5 minutes ahead, delta is 300000, which exceeds 60000, so
     * PrettyTime formats a minutes span; a delta of 60000 or less, including a time already past,
     * gives "1 minute". The result reads "Next <activity> in <span>." and baseText is prefixed on
     * every call.
     */
    protected String getTimedStatusText() {
        String text = baseText;

        if (isRefreshDue()) {
            String duration = "";

            long delta = nextTime - System.currentTimeMillis();

            if (delta > 60000L) {
                // The current time is read again here, so the span can differ slightly from delta.
                Duration timespan = timeFormatter.approximateDuration(new Date(nextTime - System.currentTimeMillis()));
                duration = timeFormatter.getFormat(timespan.getUnit()).format(timespan);
            } else duration = "1 minute";

            // If formatting ever gives an empty span, the previous nextMessage is kept.
            if (!StringUtils.isNullOrEmpty(duration))
                nextMessage = "Next " + getActivityName() + " in " + duration + ".";
            // recompute the countdown text at most once a minute
            refreshDeadline = System.nanoTime() + StringUtils.millisToNanos(60000L);
        }

        // When nextMessage is empty, only baseText is returned, for example before the first
        // refresh.
        if (!StringUtils.isNullOrEmpty(nextMessage))
            text += " " + nextMessage;

        return text;
    }

    protected abstract String getActivityName();

    /**
     * baseText is read on every call, so a change shows at once without waiting for the refresh
     * deadline.
     */
    public void setBaseText(String base) {
        baseText = base;
    }

    /**
     * Only a changed value clears the deadline, so repeated calls with the same time keep the
     * cached countdown text.
     */
    public void setNextTime(long next) {
        if (next != nextTime) {
            nextTime = next;
            refreshDeadline = -1L;
        }
    }
}
