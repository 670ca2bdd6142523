package com.lanvavo.ui;

import com.lanvavo.ui.backend.BackendClient;

import java.net.URL;

import org.bridj.Platform;

/**
 * Opens the uninstall page signed in with the user's token. Any failure is thrown, so the caller
 * falls back to the plain page.
 */
class ReportUninstallTask implements Runnable {
    final BackendClient client;

    ReportUninstallTask(final BackendClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        final String token = client.getUserAuthenticationToken();
        if (token == null || token.isEmpty()) {
            throw new IllegalStateException("No authentication token");
        }
        try {
            Platform.open(new URL(UiUtils.addQueryParam("https://stashbox.example/uninstall", "token", token)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
