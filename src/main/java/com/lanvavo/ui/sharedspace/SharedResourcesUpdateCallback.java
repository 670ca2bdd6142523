package com.lanvavo.ui.sharedspace;

import com.lanvavo.ui.UiUtils;

/**
 * Run by the backend client when saving the shared resources failed: the controls are read back
 * from the backend's state.
 */
class SharedResourcesUpdateCallback implements Runnable {
    final SharedSpaceWidget widget;

    SharedResourcesUpdateCallback(SharedSpaceWidget widget) {
        this.widget = widget;
    }

    @Override
    public void run() {
        UiUtils.callInBackground(new StorageStatusCallable(widget, widget.backupService), new StorageStatusCallback(widget));
    }
}
