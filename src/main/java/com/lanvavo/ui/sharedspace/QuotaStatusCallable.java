/*
 * Fetches the account's quota status from the backend; SharedSpaceWidget.loadQuotaAsync pairs it
 * with QuotaStatusCallback, which receives the result.
 */
package com.lanvavo.ui.sharedspace;

import com.lanvavo.protocol.ClientAPIProtos;

import java.util.concurrent.Callable;

class QuotaStatusCallable implements Callable {
    final SharedSpaceWidget widget;

    QuotaStatusCallable(SharedSpaceWidget widget) {
        this.widget = widget;
    }

    public ClientAPIProtos.QuotaStatus fetchQuota() {
        return widget.backupService.fetchQuotaStatus();
    }

    @Override
    public Object call() {
        return this.fetchQuota();
    }
}
