/*
 * Checks that events logged through ClientBackendLogAppender before the client connects are held
 * back, then delivered together with later events once a connection exists and flush is called.
 * The test starts a backend under a temporary folder and builds a BackendClient. It attaches the
 * appender to a private logback context, logs once while disconnected and once after connecting,
 * and reads the backend's client.log after each flush.
 */
package com.lanvavo.backend.logging;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import com.google.common.eventbus.EventBus;
import com.lanvavo.config.ConfigStore;
import com.lanvavo.scheduler.OneTimeThreadPoolExecutor;
import com.lanvavo.ui.backend.BackendClient;
import com.lanvavo.ui.backend.FileServerPort;
import com.lanvavo.ui.backend.UIServiceImpl;
import com.lanvavo.ui.idle.IdleTracker;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInBackend;

/** The appender against the stand-in backend started in this JVM. */
class ClientBackendLogAppenderTest {

    @TempDir
    Path dir;

    @Test
    void eventsLoggedBeforeConnectingReachTheServiceOnFlush() throws Exception {
        StandInBackend backend = StandInBackend.start(dir);
        EventBus eventBus = new EventBus();
        BackendClient client = new BackendClient(OneTimeThreadPoolExecutor.getInstance(),
                new UIServiceImpl(eventBus, new IdleTracker(), new FileServerPort()), new ConfigStore(), eventBus);
        LoggerContext context = new LoggerContext();
        context.setName("StashboxDesktop");
        ClientBackendLogAppender appender = new ClientBackendLogAppender();
        appender.setContext(context);
        appender.start();
        Logger logger = context.getLogger("test");
        logger.addAppender(appender);
        try {
            logger.info("written while disconnected");
            ClientBackendLogAppender.flush();
            Path log = dir.resolve("standin/client.log");
            // Before connecting, flush must not deliver the event, so the log file is either
            // absent or lacks the text.
            assertFalse(Files.exists(log) && Files.readString(log).contains("written while disconnected"));

            client.connectIfNeeded(false);
            logger.warn("written while connected");
            ClientBackendLogAppender.flush();
            String sent = Files.readString(log);
            // Both lines must be present after connecting, which shows the first event was kept
            // rather than dropped; the file contents become the failure message.
            assertTrue(sent.contains("written while disconnected") && sent.contains("written while connected"), sent);
        } finally {
            // Everything is released in finally, so a failed assertion still stops the appender,
            // the connection and the backend.
            appender.stop();
            client.disconnect();
            backend.stop();
        }
    }
}
