/*
 * Sends named usage events to an analytics library, using the local host name as the user id and
 * adding the OS name, the client version and, when one is set, a tracking cookie in the event
 * context. All `track` calls go through one lock. Each call logs the event locally, caps long
 * string values, starts the client through `initAnalytics` on first use and then hands the event
 * to the library. Every name that reaches the library is remembered, so a later `trackOnce` call
 * with that name is refused. Small helpers build `Error` properties and round sizes before they
 * are sent.
 */
package com.lanvavo.ui.backend;

import com.lanvavo.config.ConfigStore;
import com.lanvavo.logging.PathLogFormatter;
import com.lanvavo.proxy.ProxyManager;
import com.lanvavo.protocol.CommonProtos.LogSubType;
import com.lanvavo.protocol.CommonProtos.LogType;
import com.lanvavo.protocol.CommonProtos.Severity;
import com.lanvavo.util.ApplicationInfo;
import com.lanvavo.util.StringUtils;
import com.github.segmentio.Analytics;
import com.github.segmentio.models.Context;
import com.github.segmentio.models.EventProperties;
import com.github.segmentio.models.Props;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("WeakerAccess")
public class AnalyticsTracker {

    /**
     * Keeps "Anonymous" if the local host name lookup throws. It is the identity for every event
     * here and for the identify call in `TrackUserTask`.
     */
    public static volatile String hostName = "Anonymous";

    static {
        try {
            hostName = InetAddress.getLocalHost().getHostName();
        } catch (Exception ignored) {
        }
    }

    /**
     * Set only after `Analytics.initialize` and the host override have succeeded, so a failed init
     * leaves it false and the next event tries again.
     */
    public static boolean analyticsInitialized = false;
    /**
     * Written by `TrackUserTask` before it tracks an event; while it is null or empty, events go
     * out with a null context.
     */
    static String googleAnalyticsCookie = "";
    private static final Logger LOG = LoggerFactory.getLogger(AnalyticsTracker.class);
    /**
     * Guarded by `LOCK`. Names are added whatever the `trackOnce` flag was, so a name first sent
     * without it also blocks a later once-only send.
     */
    private static final Set<String> trackedEvents = new HashSet<>();
    private static final Object LOCK = new Object();

    /**
     * Queues the event; the library's own thread sends it, so a slow or unreachable analytics host
     * never holds up the caller. UiUtils.shutdown flushes the queue with a time limit.
     */
    static void track(String name, EventProperties eventProperties, boolean trackOnce) {
        synchronized (LOCK) {
            try {
                if (trackOnce && trackedEvents.contains(name)) {
                    LOG.error("Trying to create the same analytics event >0!", LogType.UI, LogSubType.Analytics);
                    return;
                }
                Context context = null;
                if (!StringUtils.isNullOrEmpty(googleAnalyticsCookie)) {
                    HashMap<String, String> googleAnalytics = new HashMap<>(1);
                    googleAnalytics.put("utmcc", googleAnalyticsCookie);
                    context = new Context();
                    context.put("Google Analytics", googleAnalytics);
                }
                if (eventProperties == null) {
                    eventProperties = new EventProperties();
                }
                Object error = eventProperties.get("Error");
                // Events carrying an `Error` property are logged at error level with that value,
                // and all others at info level.
                if (error != null) {
                    LOG.error(name, LogType.UI, LogSubType.Analytics, PathLogFormatter.formatKeyValues(new Object[]{"Error", error}), Severity.Severity4);
                } else {
                    LOG.info(name, LogType.UI, LogSubType.Analytics);
                }
                // Runs before the OS and version entries are added, so only caller-supplied values
                // are cut.
                truncateLongValues(eventProperties);
                String os = System.getProperty("os.name", "");
                if (!StringUtils.isNullOrEmpty(os)) {
                    eventProperties.put("OS version", os);
                }
                eventProperties.put("Client version", ApplicationInfo.getVersion(BackendClient.class));
                initAnalytics();
                Analytics.track(hostName, name, eventProperties, null, context);
                // Reached only if `Analytics.track` did not throw, so a failed send does not count
                // as sent for `trackOnce`.
                trackedEvents.add(name);
            } catch (Exception e) {
                LOG.error("Failed to call trackInAnalytics.", LogType.UI, LogSubType.Analytics, Severity.Severity2, e);
            }
        }
    }

    /**
     * Caps every string value at 10000 characters. For example, a 25000-character stack trace
     * keeps its first 10000. It iterates over a copy because it writes to the map it is checking.
     * Any failure is swallowed and the event goes out as it stands.
     */
    private static void truncateLongValues(EventProperties properties) {
        try {
            for (Map.Entry<String, Object> entry : new HashMap<>(properties).entrySet()) {
                Object val = entry.getValue();
                if (val instanceof String) {
                    String stringVal = (String) val;
                    int maxLength = 10000;
                    if (stringVal.length() > maxLength) {
                        properties.put(entry.getKey(), stringVal.substring(0, maxLength));
                    }
                }
            }
        } catch (Throwable ignored) {
        }
    }

    public static void putRoundedSize(Props props, String name, long val) {
        // Buckets of 10 GiB
        long bucketSize = 10737418240L;
        // Rounds to the nearest multiple of 10737418240. For example, 16 GiB gives 1.6, which
        // rounds to 2, so 21474836480 is stored; 4 GiB gives 0.4, so 0 is stored.
        long adjusted = Math.round((double) val / bucketSize) * bucketSize;
        props.put(name, adjusted);
    }

    /**
     * Not once-only: the same name can be sent any number of times this way.
     */
    public static void track(String name) {
        track(name, null, false);
    }

    public static void track(String name, EventProperties eventProperties) {
        track(name, eventProperties, false);
    }

    /**
     * The first call installs ProxyManager, whose selector routes the analytics host through the
     * system's proxy, then starts the library's client.
     */
    static synchronized void initAnalytics() {
        try {
            if (!analyticsInitialized) {
                // Installed before the client is started, so the client's first request already
                // sees the proxy selector.
                ProxyManager.install();
                Analytics.initialize("SEGMENT_WRITE_KEY");
                String host = readAnalyticsHost();
                if (host != null) {
                    // Applied after `initialize`, because the default client exists only from then
                    // on.
                    Analytics.getDefaultClient().getOptions().setHost(host);
                }
                analyticsInitialized = true;
            }
        } catch (Exception e) {
            LOG.error("Failed to init Analytics.", LogType.UI, LogSubType.NoLogSubType, Severity.Severity4, e);
        }
    }

    /**
     * The analytics host named by the installation's config (key AnalyticsHost), or null for the
     * library's own host.
     */
    private static String readAnalyticsHost() {
        try {
            // A new store is created and loaded on every call. Only the first successful init
            // reaches this code.
            ConfigStore config = new ConfigStore();
            config.load();
            return config.getProperty("AnalyticsHost");
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Gives a fresh properties object whose `Error` entry makes `track` log the event at error
     * level.
     */
    public static EventProperties errorProperties(Throwable throwable) {
        return putError(throwable, new EventProperties());
    }

    /**
     * Replaces any existing `Error` entry and returns the object that `put` returns, so calls can
     * be chained.
     */
    public static EventProperties putError(Throwable throwable, EventProperties eventProperties) {
        return eventProperties.put("Error", PathLogFormatter.formatThrowable(throwable));
    }
}
