/*
 * Reads the storage allocation status from the backend client it was given. SharedSpaceWidget's
 * constructor passes it to UiUtils.callInBackground with StorageStatusCallback, which applies the
 * returned status to the slider.
 */
package com.lanvavo.ui.sharedspace;

import com.lanvavo.protocol.CommonProtos;
import com.lanvavo.ui.backend.BackendClient;

import java.util.concurrent.Callable;

class StorageStatusCallable implements Callable {
    final SharedSpaceWidget widget;
    final BackendClient backupService;

    StorageStatusCallable(SharedSpaceWidget widget, BackendClient backupService) {
        this.widget = widget;
        this.backupService = backupService;
    }

    public CommonProtos.StorageAllocationStatus fetchAllocationStatus() {
        return backupService.getStorageAllocationStatus();
    }

    @Override
    public Object call() {
        return this.fetchAllocationStatus();
    }
}
