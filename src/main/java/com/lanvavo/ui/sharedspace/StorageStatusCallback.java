/*
 * Applies a fetched allocation status to SharedSpaceWidget: first the slider maximum, then the
 * stored shared resources and the slider position, then a re-pack so the layout fits the new label
 * sizes.
 */
package com.lanvavo.ui.sharedspace;

import com.lanvavo.protocol.CommonProtos;
import com.lanvavo.ui.ResultCallback;

class StorageStatusCallback implements ResultCallback<CommonProtos.StorageAllocationStatus> {
    final SharedSpaceWidget widget;

    StorageStatusCallback(SharedSpaceWidget widget) {
        this.widget = widget;
    }

    @Override
    public void accept(CommonProtos.StorageAllocationStatus status) {
        widget.updateMaxShareable(status);
        widget.applyAllocationStatus(status);
        widget.pack();
    }
}
