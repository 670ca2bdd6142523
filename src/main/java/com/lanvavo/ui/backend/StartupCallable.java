/*
 * Connects the backend client if it is not yet connected and always returns null. On failure it
 * counts the attempt and opens the splash dialog, then rethrows so the caller sees the error.
 */
package com.lanvavo.ui.backend;

import com.lanvavo.ui.MainWindow;

import java.util.concurrent.Callable;

class StartupCallable implements Callable<BackendClient> {

    private final BackendClient backendClient;
    int attempts;

    StartupCallable(BackendClient backendClient) {
        this.backendClient = backendClient;
        attempts = 0;
    }

    public BackendClient tryStart() {
        try {
            if (!backendClient.connected) {
                backendClient.connect();
            }
        } catch (Throwable e) {
            if (attempts++ == 20) {
            }
            // `|=` keeps `splashShown` true once any failed attempt has opened the dialog.
            backendClient.splashShown |= MainWindow.openSplashDialog();
            throw e;
        }
        return null;
    }

    @Override
    public BackendClient call() {
        return tryStart();
    }
}
