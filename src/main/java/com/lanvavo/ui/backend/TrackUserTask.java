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
    private final boolean trackingFlag;

    TrackUserTask(BackendClient backendClient, EventProperties properties, String eventName, boolean trackingFlag) {
        this.backendClient = backendClient;
        this.properties = properties;
        this.eventName = eventName;
        this.trackingFlag = trackingFlag;
    }

    @Override
    public void run() {
        try {
            synchronized (backendClient.syncLock) {
                AnalyticsTracker.googleAnalyticsCookie = backendClient.getLocalNode().getUserGoogleAnalyticsClassicTrackingCookie();
                try {
                    if (!backendClient.pending) {
                        AnalyticsTracker.initAnalytics();
                        final Traits traits = new Traits();
                        backendClient.addSplitTestProperties(traits);
                        backendClient.addNodeProperties(traits);
                        Analytics.identify(AnalyticsTracker.hostName, traits);
                        backendClient.pending = true;
                    }
                } catch (Exception e) {
                    BackendClient.logger.error("Error while calling analytics identity", LogType.UI, LogSubType.Analytics, Severity.Severity2, e);
                }
                backendClient.addSplitTestProperties(properties);
                backendClient.addNodeProperties(properties);
                AnalyticsTracker.track(eventName, properties, trackingFlag);
            }
        } catch (Exception e) {
            BackendClient.logger.error("Failed to call trackUserInAnalytics.", LogType.UI, LogSubType.Analytics, Severity.Severity2, e);
        }
    }
}
