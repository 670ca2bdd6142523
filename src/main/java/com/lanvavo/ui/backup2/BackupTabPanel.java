/*
 * Drives the status bar of the backup tab from event-bus messages. Backup status events set the
 * run or pause state and the next backup time, progress events pass updated paths to the base
 * panel, and quota events rewrite the base text showing free space. The quota is also fetched once
 * at construction, with QuotaResultListener feeding the result to updateQuota.
 */
package com.lanvavo.ui.backup2;

import com.lanvavo.protocol.ClientAPIProtos;
import com.lanvavo.protocol.ClientAPIProtos.BackupProgressChangedEvent;
import com.lanvavo.protocol.ClientAPIProtos.BackupStatusEvent;
import com.lanvavo.protocol.ClientAPIProtos.QuotaUpdateEvent;
import com.lanvavo.protocol.helpers.SoftwareStatusHelper;
import com.lanvavo.ui.UiUtils;
import com.lanvavo.ui.backend.BackendClient;
import com.lanvavo.ui.tables.AbstractProgressPanel;
import com.lanvavo.ui.status.backup.BackupStatusView;
import com.lanvavo.util.StringUtils;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

public class BackupTabPanel extends AbstractProgressPanel {

	BackupFoldersPanel folderPanel;
	/**
	 * Lets only the first status event schedule a synchronous refresh.
	 */
	private boolean firstEvent = true;

	public BackupTabPanel(BackupFoldersPanel parent, BackendClient settings, EventBus statusEventBus) {
		super(parent, settings, BackupStatusView.getInstance(), statusEventBus, true, true);
		this.folderPanel = parent;
		// QuotaFetchCallable fetches the quota through callInBackground and QuotaResultListener
		// passes the result to updateQuota.
		UiUtils.callInBackground(new QuotaFetchCallable(this, settings), new QuotaResultListener(this));
	}

	void updateQuota(ClientAPIProtos.QuotaStatus quota) {
		// Negative remaining space is clamped to zero. Example: quota size 10 and usage 12 give 0,
		// so the text reads "You have no backup space to use."; size 10 and usage 4 give 6,
		// formatted by formatSize.
		long quotaLeft = Math.max(quota.getQuota().getSize() - quota.getUsedQuota(), 0);
		String quotaText = quotaLeft <= 0 ? "no" : StringUtils.formatSize(quotaLeft);
		statusModel.setBaseText("You have " + quotaText + " backup space to use.");
		// The refresh is queued with runAsync after the text changes.
		UiUtils.runAsync(new QuotaRefreshTask(this));
	}

	@Override
	public void onFinished() {
		statusModel.setMessage("Your backup is finished!", true);
		clearPending();
		// The quota is fetched again on finish, after pending work is cleared.
		updateQuota(backendClient.fetchQuotaStatus());
	}

	@Override
	protected void updateBarState(ClientAPIProtos.SoftwareStatus status) {
		// The paused check comes first, so a status matching both helpers shows the paused state.
		if (SoftwareStatusHelper.backupIsPaused(status)) {
			showPausedState();
		} else if (SoftwareStatusHelper.backupIsPausedForFinishedOrNothingAdded(status)) {
			onStopped();
		} else {
			showRunningState();
		}
	}

	@Override
	protected void updateButtons(ClientAPIProtos.SoftwareStatus status) {
		// Finished or manually paused shows an enabled run button; any other paused state disables
		// the toggle; otherwise the pause button shows.
		if (SoftwareStatusHelper.finishedBackupOrManuallyPaused(status)) {
			enableToggle();
			showRunButton();
		} else if (SoftwareStatusHelper.backupIsPaused(status)) {
			disableToggle();
		} else {
			enableToggle();
			showPauseButton();
		}
	}

	@Subscribe
	public void onBackupStatus(BackupStatusEvent event) {
		applySoftwareStatus(event.getStatus());
		// Only a next backup time in the future is stored; past or zero values leave the previous
		// time.
		if (event.getNextBackupTime() > System.currentTimeMillis()) {
			statusModel.setNextTime(event.getNextBackupTime());
		}
		if (firstEvent) {
			UiUtils.runSync(new StatusRefreshTask(this));
			firstEvent = false;
		}
	}

	@Subscribe
	public void onProgressChanged(BackupProgressChangedEvent event) {
		addPaths(event.getUpdatedFilePathsList());
	}

	@Subscribe
	public void onQuotaUpdate(QuotaUpdateEvent event) {
		updateQuota(event.getQuota());
		// Reapplies the stored status after the quota text changes.
		applySoftwareStatus(statusModel.getStatus());
	}

	@Override
	protected String getItemName() {
		return "backup";
	}

	@Override
	protected ClientAPIProtos.HelpState getHelpState() {
		return ClientAPIProtos.HelpState.newBuilder().setState(ClientAPIProtos.HelpState.State.BackupTab).build();
	}

	@Override
	protected void updateDisplay() {
		// The timer starts only on the first display, while timerStart is zero or negative.
		if (timerStart <= 0)
			timerStart = System.nanoTime();
		showMessage("Calculating time left...", "", false);
	}
}
