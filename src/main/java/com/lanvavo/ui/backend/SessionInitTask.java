/*
 * Refreshes the backend client's local node data when run.
 */
package com.lanvavo.ui.backend;

class SessionInitTask implements Runnable {

    private final BackendClient backendClient;

    SessionInitTask(BackendClient backendClient) {
        this.backendClient = backendClient;
    }

    @Override
    public void run() {
        backendClient.refreshLocalNode();
    }
}
