/*
 * Checks the client's file server end to end. A StandInBackend runs in a JUnit temp folder, and a
 * BackendClient whose UIServiceImpl is given a FileServerPort adds the "photos" folder as a backup
 * path. Each test takes the port from FileServerPort, sends a path over loopback, and expects the
 * whole file back for a backed-up file and an empty reply for anything else. JUnit builds a fresh
 * instance per test, so the backend, client and folder are set up and torn down around every test.
 */
package com.lanvavo.ui.backend;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.common.eventbus.EventBus;
import com.lanvavo.config.ConfigStore;
import com.lanvavo.filesystem.PlatformPaths;
import com.lanvavo.protocol.helpers.FilePathHelper;
import com.lanvavo.scheduler.OneTimeThreadPoolExecutor;
import com.lanvavo.ui.idle.IdleTracker;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInBackend;

/** The client's file server, serving the files of the folder "photos" backed up on the stand-in. */
class FileServerTest {

    @TempDir
    Path dir;
    /**
     * Read when the instance is created, before start runs, so stop can put the static
     * PlatformPaths.overridePath back for later tests.
     */
    private final Path appPathBefore = PlatformPaths.overridePath;
    private final FileServerPort fileServerPort = new FileServerPort();
    private StandInBackend backend;
    private BackendClient client;
    private Path photos;

    @BeforeEach
    void start() throws Exception {
        backend = StandInBackend.start(dir);
        EventBus eventBus = new EventBus();
        client = new BackendClient(OneTimeThreadPoolExecutor.getInstance(),
                new UIServiceImpl(eventBus, new IdleTracker(), fileServerPort), new ConfigStore(), eventBus);
        photos = Files.createDirectories(dir.resolve("photos"));
        client.addBackupPath(FilePathHelper.create(photos));
    }

    @AfterEach
    void stop() {
        client.disconnect();
        backend.stop();
        PlatformPaths.overridePath = appPathBefore;
    }

    @Test
    void sendsTheWholeFileForAPathAndNothingForAMissingOne() throws IOException {
        // A fixed seed keeps the 300,000 bytes the same on every run.
        byte[] content = new byte[300_000];
        new Random(7).nextBytes(content);
        Path file = Files.write(photos.resolve("photo.bin"), content);
        // Narrowed to int for the Socket constructor.
        int port = (int) fileServerPort.getPort();

        assertArrayEquals(content, request(port, file));
        assertEquals(0, request(port, photos.resolve("missing.bin")).length);
        // A failed request leaves the server running.
        assertArrayEquals(content, request(port, file));
        assertEquals(port, fileServerPort.getPort());
    }

    @Test
    void sendsNothingOutsideTheBackupFolders() throws IOException {
        Path other = Files.writeString(dir.resolve("notes.txt"), "not backed up");
        int port = (int) fileServerPort.getPort();

        assertEquals(0, request(port, other).length);
        // Path.resolve does not normalize, so the literal photos/../notes.txt is sent; it names
        // the same file outside the backup folder and must get no bytes either.
        assertEquals(0, request(port, photos.resolve("../notes.txt")).length);
    }

    /**
     * Writes the path and a newline as UTF-8, then reads until the server closes the connection;
     * an empty array means it closed without sending anything.
     */
    static byte[] request(int port, Path path) throws IOException {
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
            socket.getOutputStream().write((path + "\n").getBytes(StandardCharsets.UTF_8));
            socket.getOutputStream().flush();
            return socket.getInputStream().readAllBytes();
        }
    }
}
