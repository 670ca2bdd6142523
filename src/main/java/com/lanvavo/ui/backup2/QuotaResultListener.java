/*
 * Receives the background quota fetch result and hands it to updateQuota on the backup tab panel.
 */
package com.lanvavo.ui.backup2;

import com.lanvavo.protocol.ClientAPIProtos;
import com.lanvavo.ui.ResultCallback;

class QuotaResultListener implements ResultCallback<ClientAPIProtos.QuotaStatus> {

	final BackupTabPanel panel;

	QuotaResultListener(BackupTabPanel panel) {
		this.panel = panel;
	}

	@Override
	public void accept(ClientAPIProtos.QuotaStatus quotaStatus) {
		panel.updateQuota(quotaStatus);
	}
}
