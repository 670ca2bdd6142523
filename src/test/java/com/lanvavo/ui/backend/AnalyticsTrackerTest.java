/*
 * Checks AnalyticsTracker's sending and rounding: track must return within 5 s while the analytics
 * host accepts a request and never answers, both for the first event and for the one after it, and
 * a size must be rounded before it is sent. The first test points the tracker at a local socket by
 * writing AnalyticsHost into a config file under PlatformPaths.overridePath, then initialises the
 * tracker and times two track calls.
 */
package com.lanvavo.ui.backend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvavo.filesystem.PlatformPaths;
import com.github.segmentio.models.EventProperties;
import com.github.segmentio.models.Props;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AnalyticsTrackerTest {

    @Test
    void trackingReturnsWhileTheAnalyticsHostNeverAnswers(@TempDir Path dir) throws Exception {
        BlockingQueue<String> requests = new LinkedBlockingQueue<>();
        // Port 0 takes any free port; the host listens on loopback only.
        try (ServerSocket host = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            Thread thread = new Thread(() -> {
                try {
                    // Reads the request line and then keeps the connection open without answering.
                    Socket socket = host.accept();
                    requests.add(new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine());
                } catch (Exception ignored) {
                }
            });
            // A daemon thread, because it holds the accepted connection without ever closing it.
            thread.setDaemon(true);
            thread.start();
            // The host comes from the installation's config, as the stand-in backend writes it.
            PlatformPaths.overridePath = dir;
            Properties config = new Properties();
            config.setProperty("AnalyticsHost", "http://127.0.0.1:" + host.getLocalPort());
            Files.createDirectories(dir.resolve("config"));
            try (OutputStream out = Files.newOutputStream(PlatformPaths.getInstance().getConfigFile())) {
                config.storeToXML(out, null);
            }
            // Reads the host from the config written above, so it must come after the write.
            AnalyticsTracker.initAnalytics();

            // Preemptive, so a track call that hangs fails the test after 5 s instead of blocking
            // it.
            assertTimeoutPreemptively(Duration.ofSeconds(5),
                    () -> AnalyticsTracker.track("Test event", new EventProperties("Size", 3)));
            // The request may be sent later from another thread, so this waits for it for up to 20
            // s.
            String request = requests.poll(20, TimeUnit.SECONDS);
            assertTrue(request != null && request.startsWith("POST /v1/import"), String.valueOf(request));

            // The library's thread now waits on the host; the next event must not wait with it.
            assertTimeoutPreemptively(Duration.ofSeconds(5), () -> AnalyticsTracker.track("Next event"));
        }
    }

    @Test
    void sizeIsRoundedToTheNearestTenGiB() {
        Props props = new Props();

        // 9L << 30 is 9 GiB; 10 GiB lies 1 GiB away and 0 lies 9 GiB away, so the nearest ten is
        // 10 GiB.
        AnalyticsTracker.putRoundedSize(props, "UsedSpace", 9L << 30);

        assertEquals(10L << 30, props.get("UsedSpace"));
    }
}
