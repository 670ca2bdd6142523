/*
 * Fetches the account quota status from the backend when called; BackupTabPanel runs it in the
 * background at construction.
 */
package com.lanvavo.ui.backup2;

import com.lanvavo.protocol.ClientAPIProtos;
import com.lanvavo.ui.backend.BackendClient;

import java.util.concurrent.Callable;

class QuotaFetchCallable implements Callable<ClientAPIProtos.QuotaStatus> {

	final BackupTabPanel panel;

	QuotaFetchCallable(BackupTabPanel panel, BackendClient client) {
		this.panel = panel;
		this.client = client;
	}


	final BackendClient client;
	@Override
	public ClientAPIProtos.QuotaStatus call() {
		// Each call makes a fresh fetch.
		return client.fetchQuotaStatus();
	}
}
