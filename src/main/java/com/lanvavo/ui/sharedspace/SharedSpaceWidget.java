/*
 * Shows the account's backup quota and lets the user set how much disk space and processor time
 * this computer shares. The constructor builds the controls and then starts two background loads,
 * one for the quota status and one for the storage allocation status. Quota figures arrive in
 * applyQuotaStatus, either from the quota load or from a QuotaUpdateEvent. Allocation figures go
 * through updateMaxShareable and applyAllocationStatus, which stores sharedResources: the last
 * saved state that the controls are compared with. onShareChanged leads to saveSharedResources,
 * which may ask for confirmation, sends the new state to the backend and tracks the change.
 */
package com.lanvavo.ui.sharedspace;

import com.lanvavo.files.FileUtil;
import com.lanvavo.filesystem.PlatformPaths;
import com.lanvavo.protocol.ClientAPIProtos;
import com.lanvavo.protocol.CommonProtos;
import com.lanvavo.protocol.SubjectiveOpinion;
import com.lanvavo.protocol.helpers.SharedResourcesHelper;
import com.lanvavo.ui.MainWindow;
import com.lanvavo.ui.UiUtils;
import com.lanvavo.ui.backend.BackendClient;
import com.lanvavo.ui.backup.PreferencesTab;
import com.lanvavo.ui.tables.AutoPackComposite;
import com.lanvavo.ui.support.PlatformFactory;
import com.lanvavo.ui.widgets.ColoredButton;
import com.lanvavo.ui.widgets.ColoredLabel;
import com.lanvavo.ui.widgets.ColoredLink;
import com.lanvavo.ui.widgets.ColoredScale;
import com.lanvavo.ui.widgets.TextProgressBar;
import com.lanvavo.util.StringUtils;
import com.github.segmentio.models.EventProperties;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.IOException;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ToolTip;

@Singleton
public class SharedSpaceWidget extends AutoPackComposite {

    /**
     * The existence of this marker file in the app directory records that the "User is hooked"
     * event was already tracked, and it survives restarts.
     */
    private static final Path userHookedMarkerPath = PlatformPaths.getAppPath().resolve("UIHE.txt");
    private static final Logger LOG = LoggerFactory.getLogger(SharedSpaceWidget.class);
    /**
     * Set once the event has been handled in this process, so later checks skip the file lookup;
     * it is static and so shared by all instances.
     */
    private static boolean userHookedNotified = false;
    final BackendClient backupService;
    /**
     * True makes the "Get more space" link open the invite page, false the upgrade page.
     * setInviteMode sets it from the paying flag in applyQuotaStatus and openSpaceLink reads it,
     * so it is volatile.
     */
    volatile boolean showInviteLink = false;
    ColoredScale shareSlider;
    ColoredLink moreSpaceLink;
    private ColoredLabel statusLabel;
    TextProgressBar overlayProgressBar;
    EventBus eventBus;
    private ColoredLabel sharingLabel;
    /**
     * Counts calls to nextLoadingMessage to rotate through its three tooltips.
     */
    private int loadingTickCounter = 0;
    /**
     * Set by beginSpaceUpdate and cleared by updateQuotaText, both under statusLock.
     */
    volatile boolean waitingForSpaceUpdate = false;
    /**
     * Makes the check of the hooked marker and its creation one step, so concurrent quota updates
     * on this instance cannot both track the event.
     */
    private final Object quotaLock = new Object();
    final Object statusLock = new Object();
    /**
     * The last state loaded from or sent to the backend. It stays null until applyAllocationStatus
     * runs, and hasUnsavedChanges treats null as nothing to save.
     */
    private CommonProtos.SharedResources sharedResources;
    private ColoredButton processorCheckbox;
    /**
     * A System.nanoTime value before which notifyOutOfSpace shows no new balloon; it starts at -1.
     */
    private long lastTooltipTime = -1;
    private ToolTip outOfSpaceTip;
    private OutOfSpaceTipListener tooltipListener;
    /**
     * Whichever of overlayProgressBar and statusLabel was created (the constructor creates exactly
     * one); it receives the layout data and the tooltip in both cases.
     */
    private Control statusControl;

    @Inject
    public SharedSpaceWidget(PreferencesTab tab, BackendClient backupService, EventBus eventBus) {
        super(tab);
        setLayout(new GridLayout(3, false));
        GridData gridData = new GridData(GridData.FILL, SWT.TOP, true, false, 1, 1);
        setLayoutData(gridData);
        setText("Your backup");

        this.backupService = backupService;
        // Platforms that can draw text over a progress bar get a TextProgressBar; others get a
        // plain label, and updateStatusLabels checks which one exists.
        if (PlatformFactory.getPlatform().supportTextOverlayProgressBar()) {
            overlayProgressBar = new TextProgressBar(this, SWT.DOUBLE_BUFFERED | SWT.SMOOTH);
            statusControl = overlayProgressBar;
        } else {
            statusLabel = new ColoredLabel(this, SWT.NONE);
            statusControl = statusLabel;
        }
        GridData statusData = new GridData(GridData.FILL, SWT.CENTER, true, false, 3, 1);
        statusData.heightHint = 20;
        statusControl.setLayoutData(statusData);
        ColoredLabel hintLabel = new ColoredLabel(this, SWT.WRAP);
        GridData hintData = new GridData(GridData.FILL, SWT.CENTER, true, false, 2, 1);
        hintLabel.setLayoutData(hintData);
        hintLabel.setText("Your free backup depends on your shared space.");
        moreSpaceLink = UiUtils.createLinkLabel(this, "Get more space", new ViewLinkListener(this), 1, SWT.NO_FOCUS | SWT.RIGHT);
        // The loading text is set before the quota load starts, so it stays until the quota result
        // replaces it.
        showLoadingMessage();
        loadQuotaAsync();
        this.eventBus = eventBus;
        setLayoutData(new GridData(GridData.FILL, SWT.TOP, true, false, 1, 1));
        sharingLabel = new ColoredLabel(this, SWT.NONE);
        // sharingLabel must exist before this call and before createControls, which copies its
        // font onto the checkbox.
        setSharingText("Loading shared space...");
        createControls();
        // This load starts last, after createControls, because its callback reaches
        // refreshSliderFromState, which needs the slider and the checkbox to exist.
        UiUtils.callInBackground(new StorageStatusCallable(this, backupService), new StorageStatusCallback(this));
    }

    /**
     * Paying accounts are sent to the invite page and all others to the upgrade page; each kind of
     * click is tracked with its own note.
     */
    final void openSpaceLink() {
        if (showInviteLink) {
            UiUtils.openAccountUrl("https://vaultly.example/me/invite", this.backupService, "Clicked Get more space link");
        } else {
            UiUtils.openAccountUrl("https://vaultly.example/me/upgrade", this.backupService, "Clicked upgrade link");
        }
    }

    /**
     * Packs the label after each change so its size fits the new text.
     */
    private void setSharingText(String text) {
        sharingLabel.setText(text);
        sharingLabel.pack();
    }

    /**
     * Quota pushes from the event bus take the same path as the initial quota load.
     */
    @Subscribe
    public void onQuotaUpdateEvent(ClientAPIProtos.QuotaUpdateEvent quotaUpdateEvent) {
        applyQuotaStatus(quotaUpdateEvent.getQuota());
    }

    /**
     * The status reads "<used> used of <total>" and the tooltip "<free> free of <total>", with
     * used and free space formatted relative to the total. Clearing waitingForSpaceUpdate under
     * statusLock marks the pending update as answered. For example, a 5 GiB quota with 2 GiB used
     * yields 3 GiB free in the tooltip.
     */
    void updateQuotaText(long quotaSize, long quotaUsage) {
        synchronized (statusLock) {
            waitingForSpaceUpdate = false;
            String freeSpaceText = StringUtils.formatSizeRelativeTo(quotaSize - quotaUsage, quotaSize);
            String totalSpaceText = StringUtils.formatSize(quotaSize);
            String usedSpaceText = StringUtils.formatSizeRelativeTo(quotaUsage, quotaSize);
            String tooltip = freeSpaceText + " free of " + totalSpaceText;
            String statusText = usedSpaceText + " used of " + totalSpaceText;
            updateStatusLabels(statusText, tooltip);
        }
    }

    private void loadQuotaAsync() {
        UiUtils.callInBackground(new QuotaStatusCallable(this), new QuotaStatusCallback(this));
    }

    /**
     * Each call also moves the tooltip on to the next message in the rotation.
     */
    public void showLoadingMessage() {
        updateStatusLabels("Loading backup space info...", nextLoadingMessage());
    }

    private String nextLoadingMessage() {
        // The remainder cycles 0, 1, 2. If the int counter ever overflows to a negative value, the
        // remainder turns negative and the empty default string is returned.
        switch (loadingTickCounter++ % 3) {
            case 0:
                return "Doing some quantum computations, give it a sec...";
            case 1:
                return "Validating cold fusion technology, give it a sec...";
            case 2:
                return "Figuring out the Grand Unified Theory, give it a sec...";
            default:
                return "";
        }
    }

    /**
     * The hooked check and the invite-mode update run on the calling thread; the display update is
     * posted through runAsync.
     */
    void applyQuotaStatus(ClientAPIProtos.QuotaStatus quotaStatus) {
        long quotaSize = quotaStatus.getQuota().getSize();
        // Usage is capped at the quota size, so the display never shows more used than available;
        // for example, 6 GiB used of a 5 GiB quota is shown as 5 GiB used.
        long quotaUsage = Math.min(quotaSize, quotaStatus.getUsedQuota());
        int quotaSizeMB = bytesToMegabytes(quotaSize);
        int quotaUsageMB = bytesToMegabytes(quotaUsage);
        checkUserHooked(quotaUsage);
        setInviteMode(quotaStatus.getQuota().getIsPaying());
        UiUtils.runAsync(new QuotaDisplayUpdater(this, quotaSize, quotaUsage, quotaSizeMB, quotaUsageMB));
    }

    /**
     * Stores the flag first, then posts InviteLinkUpdater, which refreshes the link for that flag.
     */
    private void setInviteMode(boolean paying) {
        showInviteLink = paying;
        UiUtils.runAsync(new InviteLinkUpdater(this));
    }

    /**
     * Any exception, including the RuntimeException that wraps a failed marker write, is logged
     * and swallowed, so applyQuotaStatus still goes on to update the display.
     */
    private void checkUserHooked(long quotaUsage) {
        try {
            synchronized (quotaLock) {
                if (isEligibleForHook(quotaUsage) && !isUserHookedMarked()) {
                    markUserHooked();
                }
            }
        } catch (Exception ex) {
            LOG.error("Error while checking for User is hooked event.", CommonProtos.LogType.UI, ex);
        }
    }

    /**
     * The flag is set before the marker is written. A failed write is rethrown unchecked before
     * trackEvent runs, so the event is tracked only after the file has been created.
     */
    private void markUserHooked() {
        try {
            userHookedNotified = true;
            FileUtil.createFile(userHookedMarkerPath);
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
        backupService.trackEvent("User is hooked", true);
    }

    /**
     * The static flag answers first; otherwise the marker file decides, which carries the state
     * across restarts.
     */
    private boolean isUserHookedMarked() {
        if (userHookedNotified) {
            return true;
        }
        return FileUtil.exists(userHookedMarkerPath);
    }

    // More than 1 GiB used and more than 72 hours elapsed
    private boolean isEligibleForHook(final long quotaUsage) {
        return quotaUsage > 1024L * 1024 * 1024 && FileUtil.keyStoreExists() && FileUtil.elapsedSinceKeyStoreCreated(System.currentTimeMillis()) > 72 * 3600 * 1000;
    }

    /**
     * Rate-limits the balloon. Showing one pushes the next allowed time two hours ahead (120 * 60
     * * 1000 ms converted to nanoseconds), and calls before that time do nothing.
     */
    public void notifyOutOfSpace() {
        long current = System.nanoTime();
        if (current > lastTooltipTime) {
            lastTooltipTime = current + StringUtils.millisToNanos(120 * 60 * 1000L);
            ToolTip tip = createOutOfSpaceTip();
            if (tip != null) {
                MainWindow.getTrayItem().setToolTip(tip);
                tip.setVisible(true);
            }
        }
    }

    /**
     * The balloon and its listener are created on the first call and reused after that. Each call
     * reads the subjective opinion and the allocation status from the backend again and sets a
     * matching message and action.
     */
    private synchronized ToolTip createOutOfSpaceTip() {
        if (outOfSpaceTip == null) {
            outOfSpaceTip = new ToolTip(getShell(), SWT.BALLOON | SWT.ICON_INFORMATION);
            tooltipListener = new OutOfSpaceTipListener(this);
            outOfSpaceTip.addSelectionListener(tooltipListener);
        }

        SubjectiveOpinion opinion = backupService.getSubjectiveOpinion();
        CommonProtos.StorageAllocationStatus status = backupService.getStorageAllocationStatus();

        // An expected value within 0.01 of zero counts as low.
        boolean subOpinionLow = StringUtils.nearlyEquals(opinion.getExpectedValue(), 0, 0.01);
        boolean noSharedSpace = status.getSharedResources().getSharedSpace() == 0;
        // Priority order: offer more shared space while the slider is below its maximum and the
        // opinion is not low; otherwise offer processor sharing when some space is shared but the
        // processor is not; otherwise suggest invites. For example, with the slider at its
        // maximum, the processor not shared and 10 GB shared, the processor message is chosen.
        if (canShareMore() && !subOpinionLow) {
            outOfSpaceTip.setMessage("You are running out of space! Click here to increase the space you share.");
            tooltipListener.setAction(OutOfSpaceAction.IncreaseSpaceShare);
        } else if (!status.getSharedResources().getIsSharingComputingResources() && !noSharedSpace) {
            outOfSpaceTip.setMessage("You are running out of space! You can double your space by sharing your processor while it is unused. Click here to activate that!");
            tooltipListener.setAction(OutOfSpaceAction.ShareComputingResources);
        } else {
            outOfSpaceTip.setMessage("You can more than double your space by inviting your friends to Vaultly! Click here to invite!");
            tooltipListener.setAction(OutOfSpaceAction.InviteFriends);
        }
        outOfSpaceTip.setText("Out of space");
        return outOfSpaceTip;
    }

    /**
     * Marks a shared-resources change as in flight and schedules SpaceUpdateTimeout to run 1000 ms
     * later; updateQuotaText clears the mark when new quota numbers arrive.
     */
    public void beginSpaceUpdate() {
        synchronized (statusLock) {
            waitingForSpaceUpdate = true;
            UiUtils.runAsyncAfter(1000, new SpaceUpdateTimeout(this));
        }
    }

    /**
     * Sets the text and the tooltip on whichever status control exists, but only where they differ
     * from what is shown; a null current value always counts as different.
     */
    private void updateStatusLabels(String text, String tooltip) {
        if (overlayProgressBar != null) {
            String currentText = overlayProgressBar.getText();
            if (currentText == null || !currentText.equals(text)) {
                overlayProgressBar.setText(text);
            }
        } else {
            String currentText = statusLabel.getText();
            if (currentText == null || !currentText.equals(text)) {
                statusLabel.setText(text);
            }
        }
        String currentTooltip = statusControl.getToolTipText();
        if (currentTooltip == null || !currentTooltip.equals(tooltip)) {
            statusControl.setToolTipText(tooltip);
        }
    }

    /**
     * The shared space goes through bytesToMegabytes and back, so the stored value is on the same
     * megabyte scale as currentSliderSpace and can compare equal to a state built from the slider.
     */
    void applyAllocationStatus(CommonProtos.StorageAllocationStatus status) {
        CommonProtos.SharedResources resources = status.getSharedResources();
        sharedResources = SharedResourcesHelper.create(megabytesToBytes(bytesToMegabytes(resources.getSharedSpace())), resources.getIsSharingComputingResources());
        refreshSliderFromState();
    }

    @Subscribe
    public void onStorageAllocationUpdate(ClientAPIProtos.StorageAllocationUpdateEvent updateEvent) {
        updateMaxShareable(updateEvent.getStorageAllocationStatus());
    }

    /**
     * The maximum is converted to megabytes and applied through runSync; StorageStatusCallback
     * calls this before applyAllocationStatus positions the slider.
     */
    void updateMaxShareable(CommonProtos.StorageAllocationStatus status) {
        int maxShareable = bytesToMegabytes(status.getMaximumShareable());
        UiUtils.runSync(new MaxShareableUpdater(this, maxShareable));
    }

    /**
     * Copies sharedResources into the slider (in megabytes) and the checkbox, then refreshes the
     * label; sharedResources and both controls must already be set.
     */
    private void refreshSliderFromState() {
        shareSlider.setSelection(bytesToMegabytes(sharedResources.getSharedSpace()));
        processorCheckbox.setSelection(sharedResources.getIsSharingComputingResources());
        updateSharingLabel();
    }

    /**
     * The label follows the slider's current position, which can differ from the saved state.
     */
    final void updateSharingLabel() {
        String spaceText = StringUtils.formatSize(currentSliderSpace());
        setSharingText("Sharing up to " + spaceText);
    }

    /**
     * Adds a full-width slider, the processor checkbox over two columns and a right-aligned help
     * link, matching the three-column layout set in the constructor.
     */
    private void createControls() {
        ((GridLayout) this.getLayout()).numColumns = 3;
        shareSlider = new ColoredScale(this, SWT.NO_FOCUS | SWT.HORIZONTAL);
        GridData gridData = new GridData(GridData.FILL, SWT.CENTER, true, false, 3, 1);
        shareSlider.setLayoutData(gridData);
        shareSlider.setToolTipText("Grab and slide to change your shared space");
        shareSlider.addSelectionListener(new ShareSliderSelectionListener(this));
        shareSlider.addMouseListener(new ShareSliderMouseListener(this));
        processorCheckbox = new ColoredButton(this, SWT.NO_FOCUS | SWT.CHECK);
        processorCheckbox.setText("Get more space by sharing unused processor time.");
        processorCheckbox.setToolTipText("Get bonus backup space by sharing unused processor time.");
        processorCheckbox.setFont(sharingLabel.getFont());
        GridData checkboxData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
        processorCheckbox.setLayoutData(checkboxData);
        processorCheckbox.addSelectionListener(new ProcessorCheckboxListener(this));
        ColoredLink questionMarkLink = UiUtils.createLinkLabel(this, "?", "http://support.vaultly.example/customer/portal/articles/1424816-what-does-sharing-unused-processor-time-means-", 1, SWT.NO_FOCUS | SWT.LEFT);
        questionMarkLink.setToolTipText("Learn what sharing processor means");
        questionMarkLink.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        forceFocus();
    }

    final void onShareChanged() {
        saveSharedResources();
    }

    /**
     * Does nothing unless the controls differ from the last saved state. Turning processor sharing
     * off, or lowering the space, asks for confirmation first, and declining restores the controls
     * from sharedResources. On success it marks a pending update, sends the new state with
     * SharedResourcesUpdateCallback and tracks the change. Only then does it adopt the new state
     * as sharedResources, because logShareChange compares against the old one.
     */
    private void saveSharedResources() {
        if (hasUnsavedChanges()) {
            CommonProtos.SharedResources resources = buildSharedResources();
            // Stopping processor
            if (!resources.getIsSharingComputingResources() && sharedResources.getIsSharingComputingResources()) {
                boolean accept = UiUtils.showQuestion(getShell(),
                        "Warning",
                        "You are about stop sharing your processor.\nThis will reduce the space you have available for backup.\nYou can get more info about how this works by clicking the \"?\" in the Preferences tab.\nAre you sure you want to do this?");
                if (!accept) {
                    reloadFromState();
                    return;
                }
            }

            long newSpace = resources.getSharedSpace();
            // Only a drop below both the saved value and the slider maximum asks. For example,
            // going from 20 GB to 10 GB on a 50 GB slider asks, while an increase never does.
            if (newSpace < sharedResources.getSharedSpace() && newSpace < maxSliderSpace()) {
                boolean accept = UiUtils.showQuestion(getShell(),
                        "Warning",
                        "You are about to reduce the space you share. This will reduce the space you have available for backup. Are you sure you want to do this?");
                if (!accept) {
                    reloadFromState();
                    return;
                }
            }
            beginSpaceUpdate();
            backupService.updateSharedResources(resources, new SharedResourcesUpdateCallback(this));
            logShareChange(resources);
            sharedResources = resources;
        }
    }

    private void logShareChange(CommonProtos.SharedResources resources) {
        String eventName;
        // A change of the processor flag is named by its direction; any other change is logged as
        // a shared-space update.
        if (resources.getIsSharingComputingResources() != sharedResources.getIsSharingComputingResources()) {
            if (resources.getIsSharingComputingResources()) {
                eventName = "Activating CPU-sharing";
            } else {
                eventName = "Disabling CPU-sharing";
            }
        } else {
            eventName = "Updating shared space";
        }
        backupService.trackEvent(eventName, new EventProperties().put("IsSharingComputingResources", resources.getIsSharingComputingResources()).put("SharedSpace", resources.getSharedSpace()));
    }

    /**
     * Raises the slider by 25% of its position, capped at the maximum, and saves only if the value
     * moved; for example, 8 GB becomes 10 GB, and a slider already at its maximum stays unchanged.
     * The value is set in megabytes, so the save reads back the slider's megabyte-rounded
     * position.
     */
    public void increaseShareSpace() {
        long oldSize = currentSliderSpace();
        long maxSize = maxSliderSpace();
        long increasedSize = Math.min(maxSize, Math.round(oldSize * 1.25));
        if (increasedSize > oldSize) {
            shareSlider.setSelection(bytesToMegabytes(increasedSize));
            saveSharedResources();
            updateSharingLabel();
        }
    }

    /**
     * Slider positions are in megabytes; this and maxSliderSpace convert them to bytes for
     * comparison with SharedResources.
     */
    private long currentSliderSpace() {
        return megabytesToBytes(shareSlider.getSelection());
    }

    private long maxSliderSpace() {
        return megabytesToBytes(shareSlider.getMaximum());
    }

    /**
     * A null sharedResources means nothing has been loaded yet, so there is nothing to compare
     * with and nothing is saved; the loaded state then replaces the controls.
     */
    private boolean hasUnsavedChanges() {
        return sharedResources != null && !sharedResources.equals(buildSharedResources());
    }

    private CommonProtos.SharedResources buildSharedResources() {
        return SharedResourcesHelper.create(currentSliderSpace(), isProcessorSharing());
    }

    private boolean isProcessorSharing() {
        return processorCheckbox.getSelection();
    }

    /**
     * Discards unsaved changes in the controls by reapplying the last saved state.
     */
    final void reloadFromState() {
        refreshSliderFromState();
    }

    /**
     * False before createControls has created the slider; after that, true while the slider is
     * below its maximum.
     */
    public boolean canShareMore() {
        if (shareSlider == null) {
            return false;
        }
        return shareSlider.getSelection() < shareSlider.getMaximum();
    }
}
