/*
 * Sends one user event to analytics under `trackingLock`. It copies the local node's tracking
 * cookie into `AnalyticsTracker`, and on the first successful run it identifies the host with
 * split-test and node traits. It then adds the same two property sets to the event and tracks it.
 * A failed identify is logged, but the event is still sent and identify is retried on the next
 * run.
 */
package com.lanvavo.ui.backend;

import com.lanvavo.protocol.CommonProtos.LogSubType;
import com.lanvavo.protocol.CommonProtos.LogType;
import com.lanvavo.protocol.CommonProtos.Severity;
import com.github.segmentio.Analytics;
import com.github.segmentio.models.EventProperties;
import com.github.segmentio.models.Traits;

class TrackUserTask implements Runnable {

    private final BackendClient backendClient;
    private final EventProperties properties;
    private final String eventName;
    private final boolean trackOnce;

    TrackUserTask(BackendClient backendClient, EventProperties properties, String eventName, boolean trackOnce) {
        this.backendClient = backendClient;
        this.properties = properties;
        this.eventName = eventName;
        this.trackOnce = trackOnce;
    }

    @Override
    public void run() {
        try {
            synchronized (backendClient.trackingLock) {
                // Set before `track`, which reads this static to build the event context. The lock
                // keeps two tasks from swapping cookies between set and send.
                AnalyticsTracker.googleAnalyticsCookie = backendClient.getLocalNode().getUserGoogleAnalyticsClassicTrackingCookie();
                try {
                    if (!backendClient.analyticsIdentified) {
                        // The client must be started before `identify` can use it.
                        AnalyticsTracker.initAnalytics();
                        final Traits traits = new Traits();
                        backendClient.addSplitTestProperties(traits);
                        backendClient.addNodeProperties(traits);
                        Analytics.identify(AnalyticsTracker.hostName, traits);
                        // Only set after `identify` returned, so a throw leaves it false for a
                        // retry.
                        backendClient.analyticsIdentified = true;
                    }
                } catch (Exception e) {
                    BackendClient.logger.error("Error while calling analytics identity", LogType.UI, LogSubType.Analytics, Severity.Severity2, e);
                }
                backendClient.addSplitTestProperties(properties);
                backendClient.addNodeProperties(properties);
                AnalyticsTracker.track(eventName, properties, trackOnce);
            }
        } catch (Exception e) {
            // Also catches failures that happen before identify, such as reading the local node.
            BackendClient.logger.error("Failed to call trackUserInAnalytics.", LogType.UI, LogSubType.Analytics, Severity.Severity2, e);
        }
    }
}
