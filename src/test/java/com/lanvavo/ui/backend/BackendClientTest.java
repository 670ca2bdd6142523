/*
 * Runs BackendClient against a new StandInBackend in a temporary directory for each test and
 * checks adding, excluding and whitelisting backup paths, log-in results, single-instance refusal,
 * status events, sending logs and the repair of broken connections. start wires the client to an
 * event bus that also collects status events, and gives it a file server that counts the
 * connections the backend opens to read files. stop disconnects the client before stopping the
 * backend and puts PlatformPaths.overridePath back.
 */
package com.lanvavo.ui.backend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.lanvavo.config.ConfigStore;
import com.lanvavo.files.FileUtil;
import com.lanvavo.filesystem.PlatformPaths;
import com.lanvavo.protocol.ClientAPIProtos.BackupStatusEvent;
import com.lanvavo.protocol.ClientAPIProtos.FileStatus;
import com.lanvavo.protocol.ClientAPIProtos.FilePathInfo;
import com.lanvavo.protocol.ClientAPIProtos.ProgressStatus;
import com.lanvavo.protocol.ClientAPIProtos.RestoreWindowEvent;
import com.lanvavo.protocol.ClientAPIProtos.SoftwareStatus;
import com.lanvavo.protocol.CommonProtos.FilePath;
import com.lanvavo.protocol.CommonProtos.LogMessage;
import com.lanvavo.protocol.CommonProtos.LogMessageList;
import com.lanvavo.protocol.CommonProtos.NewUserResultCode;
import com.lanvavo.protocol.helpers.FilePathHelper;
import com.lanvavo.scheduler.OneTimeThreadPoolExecutor;
import com.lanvavo.ui.SwtTestSupport;
import com.lanvavo.ui.idle.IdleTracker;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInBackend;

/** BackendClient against the stand-in backend started in this JVM in a temporary directory. */
class BackendClientTest {
    /**
     * A new directory for each test, so each backend starts with no paths and no account.
     */
    @TempDir
    Path dir;
    private StandInBackend backend;
    private BackendClient client;
    private final EventBus eventBus = new EventBus();
    private final BlockingQueue<BackupStatusEvent> statusEvents = new LinkedBlockingQueue<>();
    /**
     * Taken when the test instance is made, before the backend starts, so stop can put the value
     * back.
     */
    private final Path appPathBefore = PlatformPaths.overridePath;
    /**
     * Counts the connections the file server accepts; the first test expects one per file read.
     */
    private final AtomicInteger fileRequests = new AtomicInteger();

    /** The client's FileServer, counting the requests it serves. */
    private final FileServerPort countingFileServer = new FileServerPort() {
        // -1 until the first call; getPort is synchronized, so concurrent first calls start only
        // one server.
        private long port = -1;

        @Override
        public synchronized long getPort() {
            if (port < 0) {
                try {
                    ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
                    port = socket.getLocalPort();
                    // Counts each connection before handing it to FileServer's own handling.
                    new FileServer(socket) {
                        @Override
                        protected void handleConnection(Socket connection) {
                            fileRequests.incrementAndGet();
                            super.handleConnection(connection);
                        }
                    }.start();
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
            return port;
        }
    };

    @BeforeEach
    void start() throws Exception {
        backend = StandInBackend.start(dir);
        client = new BackendClient(OneTimeThreadPoolExecutor.getInstance(),
                new UIServiceImpl(eventBus, new IdleTracker(), countingFileServer), new ConfigStore(), eventBus);
        // Registers the client on the same bus its UIServiceImpl posts to, so any @Subscribe
        // methods it has receive those events.
        eventBus.register(client);
        eventBus.register(new Object() {
            @Subscribe
            public void onStatus(BackupStatusEvent event) {
                statusEvents.add(event);
            }
        });
    }

    @AfterEach
    void stop() {
        client.disconnect();
        backend.stop();
        PlatformPaths.overridePath = appPathBefore;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Checks up to 200 times, 100 ms apart, about 20 s; the final assert checks once more, so
        // success in the last step still counts.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    void addedFolderIsListedAndReachesUploadedWithItsRealSize() throws Exception {
        // The nested file, 1234 bytes, and its parent's file, 4321 bytes, add up to the 5555
        // expected below, because the parent folder is the one added.
        Path folder = Files.createDirectories(dir.resolve("docs/sub"));
        Files.write(folder.resolve("a.txt"), new byte[1234]);
        Files.write(folder.getParent().resolve("b.bin"), new byte[4321]);
        FilePath path = FilePathHelper.create(folder.getParent());

        client.addBackupPath(path);

        assertTrue(client.getAllBackupPaths().getPathsList().stream().map(FilePathInfo::getFilePath).anyMatch(path::equals));
        await(() -> client.getBackupProgress(path).getStatus() == FileStatus.Uploaded);
        ProgressStatus progress = client.getBackupProgress(path);
        assertEquals(5555, progress.getTotalBytes());
        assertEquals(1.0, progress.getPercentFinished());
        // The stand-in read each file through the client's file server.
        assertEquals(2, fileRequests.get());
    }

    @Test
    void excludedFileIsReportedUntilWhiteListed() throws Exception {
        Path folder = Files.createDirectories(dir.resolve("work"));
        Files.write(folder.resolve("keep.txt"), new byte[100]);
        // 20 MiB + 1 = 20,971,521 bytes, so the total counts only keep.txt's 100 bytes.
        Path excluded = SwtTestSupport.largeFile(folder.resolve("draft.bin"));
        FilePath path = FilePathHelper.create(folder);
        client.addBackupPath(path);
        await(() -> client.getBackupProgress(path).getStatus() == FileStatus.Uploaded);
        assertEquals(List.of(FilePathHelper.create(excluded)), client.getBackupProgress(path).getOverridableExcludedFilePathsList());
        assertEquals(100, client.getBackupProgress(path).getTotalBytes());

        client.addWhiteListPath(excluded);

        // After whitelisting, the total becomes 100 + 20,971,521 bytes, and the list of excluded
        // files empties.
        await(() -> client.getBackupProgress(path).getTotalBytes() == 100 + excluded.toFile().length());
        await(() -> client.getBackupProgress(path).getStatus() == FileStatus.Uploaded);
        assertEquals(0, client.getBackupProgress(path).getOverridableExcludedFilePathsCount());
    }

    @Test
    void secondClientIsRefusedAndTheFirstIsAskedToShowItsWindow() throws Exception {
        BlockingQueue<RestoreWindowEvent> windowEvents = new LinkedBlockingQueue<>();
        eventBus.register(new Object() {
            @Subscribe
            public void onRestoreWindow(RestoreWindowEvent event) {
                windowEvents.add(event);
            }
        });
        EventBus secondBus = new EventBus();
        BackendClient second = new BackendClient(OneTimeThreadPoolExecutor.getInstance(),
                new UIServiceImpl(secondBus, new IdleTracker(), new FileServerPort()), new ConfigStore(), secondBus);
        try {
            client.ensureConnected();
            // The first connected client is the only one; the second is refused with either flag
            // value.
            assertTrue(client.isOnlyInstanceAtHost(true).getValue());
            second.ensureConnected();
            assertFalse(second.isOnlyInstanceAtHost(true).getValue());
            // With true, the first client gets no RestoreWindowEvent within 500 ms; with false,
            // below, it gets one within 10 s.
            assertNull(windowEvents.poll(500, TimeUnit.MILLISECONDS));

            assertFalse(second.isOnlyInstanceAtHost(false).getValue());
            assertNotNull(windowEvents.poll(10, TimeUnit.SECONDS));
        } finally {
            second.disconnect();
        }
    }

    @Test
    void pauseMakesThePausedStatusArriveOnTheEventBus() throws Exception {
        client.pauseBackups();

        BackupStatusEvent event;
        // Skips any other status that arrives first; null after 10 s ends the loop and fails the
        // assert.
        do {
            event = statusEvents.poll(10, TimeUnit.SECONDS);
        } while (event != null && event.getStatus() != SoftwareStatus.Paused);
        assertEquals(SoftwareStatus.Paused, event == null ? null : event.getStatus());
    }

    @Test
    void newAccountLogsInAndWritesTheKeyStore() {
        assertEquals(NewUserResultCode.Successful,
                client.loginOrRegisterUser("new@example.com", "secret1", "secret1", true, true, null).getCode());

        assertTrue(Files.exists(FileUtil.getKeyStoreFile()));
        assertEquals("new@example.com", client.getLocalNode().getUserEmail());
    }

    @Test
    void wrongPasswordAnswersInvalidPassword() {
        // Registers the account first, so the second call fails only on its password.
        client.loginOrRegisterUser("user@example.com", "secret1", "secret1", true, true, null);

        assertEquals(NewUserResultCode.InvalidPassword,
                client.loginOrRegisterUser("user@example.com", "wrong12", "", false, false, null).getCode());
    }

    @Test
    void logsSentAreAppendedToTheStandInLog() throws Exception {
        client.sendLogs(LogMessageList.newBuilder().addLogMessages(LogMessage.newBuilder().setMessage("hello from the client")).build());

        // The StandInBackend appends the messages it receives to standin/client.log in its
        // directory.
        assertTrue(Files.readString(dir.resolve("standin/client.log")).contains("hello from the client"));
    }

    @Test
    void refusedConnectionFailsTheSingleAttempt() {
        // Stopping the backend before the first call leaves nothing to connect to.
        backend.stop();

        // The false flag gives a single attempt, which throws, and the client is left not ready.
        assertThrows(RuntimeException.class, () -> client.connectIfNeeded(false));
        assertFalse(client.isReady());
    }

    @Test
    void repairFindsARestartedStandIn() throws Exception {
        // The first call opens the connection that the restart below breaks.
        client.getAllBackupPaths();
        int port = backend.getPort();
        backend.stop();
        backend = StandInBackend.start(dir);
        // The restarted backend must listen on the same port, so the client's stored port still
        // reaches it.
        assertEquals(port, backend.getPort());

        try {
            client.getAllBackupPaths();
        } catch (RuntimeException expected) {
            // The call that finds the channel closed fails and starts the repair.
        }

        // The repair runs in the background, so this waits for it to reconnect.
        await(client::isConnected);
        // The new backend in the same directory answers, and no path was ever added.
        assertEquals(0, client.getAllBackupPaths().getPathsCount());
    }

    @Test
    void repairThatFindsTheConnectionRestoredWhileWaitingReleasesTheWriteLock() throws Exception {
        Thread repairer;
        // Holding the write lock makes the repairer block on rwLock.
        client.lockWrite();
        try {
            repairer = new Thread(new ConnectionRepairer(client));
            repairer.start();
            // A queued thread shows that the repairer is waiting for the lock.
            await(client.rwLock::hasQueuedThreads);
            // Connects while the repairer waits, so once it gets the lock it finds the connection
            // already restored.
            client.connect();
        } finally {
            client.unlockWrite();
        }
        repairer.join(10_000);

        // The repairer must release the write lock on that path; otherwise the next call would
        // block on the lock.
        assertFalse(client.rwLock.isWriteLocked());
        assertEquals(0, client.getAllBackupPaths().getPathsCount());
    }
}
