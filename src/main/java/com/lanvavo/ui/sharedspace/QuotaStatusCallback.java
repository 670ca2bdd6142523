/*
 * The untyped background result is cast to QuotaStatus before applyQuotaStatus; null passes the
 * cast unchanged, any other type throws ClassCastException.
 */
package com.lanvavo.ui.sharedspace;

import com.lanvavo.protocol.ClientAPIProtos;
import com.lanvavo.ui.ResultCallback;

/**
 * Hands the quota fetched by QuotaStatusCallable to the widget.
 */
class QuotaStatusCallback implements ResultCallback<Object> {
    final SharedSpaceWidget widget;

    QuotaStatusCallback(SharedSpaceWidget widget) {
        this.widget = widget;
    }

    @Override
    public void accept(Object result) {
        widget.applyQuotaStatus((ClientAPIProtos.QuotaStatus) result);
    }
}
