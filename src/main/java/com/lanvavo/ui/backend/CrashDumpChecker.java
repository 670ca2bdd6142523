/*
 * Turns up to five crash reports from `ApplicationInfo` into analytics events, one event per
 * report, each sent through `AnalyticsTracker.track`. Any `Throwable` is logged and not rethrown.
 */
package com.lanvavo.ui.backend;

import com.lanvavo.protocol.CommonProtos.LogType;
import com.lanvavo.util.ApplicationInfo;
import com.github.segmentio.models.EventProperties;

class CrashDumpChecker implements Runnable {

    private final BackendClient backendClient;

    CrashDumpChecker(BackendClient backendClient) {
        this.backendClient = backendClient;
    }

    @Override
    public void run() {
        try {
            // Each entry holds an event name and its error text
            for (String[] report : ApplicationInfo.getCrashReports(true, 5)) {
                // Putting the text under `Error` makes `track` log each report at error level. The
                // events are not once-only.
                AnalyticsTracker.track(report[0], new EventProperties("Error", report[1]));
            }
        } catch (Throwable throwable) {
            BackendClient.logger.error("Error while checking for init errors and crash dumps in ExampleApp", LogType.UIBackend, throwable);
        }
    }
}
