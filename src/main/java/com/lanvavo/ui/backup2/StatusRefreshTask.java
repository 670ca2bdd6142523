/*
 * Refreshes the backup tab panel without forcing; queued only for the first backup status event.
 */
package com.lanvavo.ui.backup2;

class StatusRefreshTask implements Runnable {

	final BackupTabPanel panel;

	StatusRefreshTask(BackupTabPanel panel) {
		this.panel = panel;
	}


	@Override
	public void run() {
		this.panel.refresh(false);
	}
}
