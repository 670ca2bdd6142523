/*
 * Asks the backend whether this computer is a backup node and returns that Boolean from call();
 * LinkedComputersWidget hands it to UiUtils.callInBackground together with CleanUpEnabledCallback.
 */
package com.lanvavo.ui.sharedspace;

import java.util.concurrent.Callable;

class CleanUpEnabledCallable implements Callable {
    final LinkedComputersWidget widget;

    CleanUpEnabledCallable(LinkedComputersWidget widget) {
        this.widget = widget;
    }

    public Boolean checkBackupNode() {
        return widget.backupService.isBackupNode();
    }

    @Override
    public Object call() {
        return this.checkBackupNode();
    }
}
