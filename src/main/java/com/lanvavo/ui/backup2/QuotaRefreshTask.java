/*
 * Refreshes the backup tab panel without forcing; updateQuota queues it.
 */
package com.lanvavo.ui.backup2;

class QuotaRefreshTask implements Runnable {

	final BackupTabPanel panel;

	QuotaRefreshTask(BackupTabPanel panel) {
		this.panel = panel;
	}


	@Override
	public void run() {
		this.panel.refresh(false);
	}
}
