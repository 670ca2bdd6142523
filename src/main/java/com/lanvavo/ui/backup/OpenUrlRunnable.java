/*
 * Opens a clicked link through UiUtils.openAccountUrl with the owner's auth flag and client, then
 * notifies every callback registered with CallbackRegistry, as the close icon does.
 */
package com.lanvavo.ui.backup;

import com.lanvavo.ui.UiUtils;
import com.lanvavo.ui.callbacks.CallbackRegistry;

class OpenUrlRunnable implements Runnable {

    private final NotificationComposite owner;
    private final String url;

    OpenUrlRunnable(final NotificationComposite owner, final String url) {
        this.owner = owner;
        this.url = url;
    }

    @Override
    public void run() {
        // url was fixed at click time, but requireAuth is read from the owner when this runs.
        UiUtils.openAccountUrl(url, owner.requireAuth, owner.client, "Clicked NotificationComposite");
        CallbackRegistry.notifyCallbacks();
    }

}
