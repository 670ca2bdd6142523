/*
 * Appends the user's authentication token to an account URL as a token query parameter and opens
 * the result in the system browser through BridJ's Platform.open. A failure is logged and rethrown
 * as a RuntimeException. UiUtils.openAccountUrl runs this on its own single-thread executor with a
 * 4000 ms limit.
 */
package com.lanvavo.ui;

import com.lanvavo.protocol.CommonProtos;
import com.lanvavo.protocol.CommonProtos.LogType;
import com.lanvavo.protocol.CommonProtos.Severity;
import com.lanvavo.ui.backend.BackendClient;

import java.net.URL;

import org.bridj.Platform;

final class AccountUrlOpener implements Runnable {
    final BackendClient client;
    final String url;

    AccountUrlOpener(BackendClient client, String url) {
        this.client = client;
        this.url = url;
    }

    @Override
    public void run() {
        String token = client.getUserAuthenticationToken();
        String urlWithToken = UiUtils.addQueryParam(url, "token", token);
        try {
            Platform.open(new URL(urlWithToken));
        } catch (Exception e) {
            UiUtils.log.error(
                    "Failed to open account urlStringWithToken",
                    CommonProtos.LogType.UI,
                    CommonProtos.Severity.Severity5,
                    e);
            // Rethrown so that the failure leaves run instead of ending quietly after the log
            // entry.
            throw new RuntimeException(e);
        }
    }
}
