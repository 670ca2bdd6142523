/*
 * Sends a shared-resources update to the background service with a 20-second timeout. Updates are
 * serialised on `sharedResourcesLock`, and each one is bracketed by `beginCall`/`endCall`. On
 * failure it runs the given callback, passes the error to `handleBackendError` and rethrows it
 * unchecked.
 */
package com.lanvavo.ui.backend;

import com.lanvavo.protocol.CommonProtos;

class SharedResourcesUpdater implements Runnable {

    private final CommonProtos.SharedResources sharedResources;
    private final Runnable callback;
    private final BackendClient backendClient;

    SharedResourcesUpdater(BackendClient backendClient, CommonProtos.SharedResources sharedResources, Runnable callback) {
        this.backendClient = backendClient;
        this.sharedResources = sharedResources;
        this.callback = callback;
    }

    public void run() {
        synchronized (backendClient.sharedResourcesLock) {
            // `endCall` in `finally` balances this even when the update throws.
            backendClient.beginCall();
            try {
                int timeoutInMillis = 20000;
                backendClient.backendStub.updateSharedResources(backendClient.newController(timeoutInMillis), sharedResources);
            } catch (Exception e) {
                // The callback runs only on failure, and before the backend error handling.
                callback.run();
                backendClient.handleBackendError(e);
                throw new RuntimeException(e);
            } finally {
                backendClient.endCall();
            }
        }
    }
}
