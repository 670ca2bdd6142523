package com.lanvavo.ui.backend;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileServerTest {

    @TempDir
    Path dir;

    @Test
    void sendsTheWholeFileForAPathAndNothingForAMissingOne() throws IOException {
        byte[] content = new byte[300_000];
        new Random(7).nextBytes(content);
        Path file = Files.write(dir.resolve("photo.bin"), content);
        FileServerPort fileServerPort = new FileServerPort();
        int port = (int) fileServerPort.getPort();

        assertArrayEquals(content, request(port, file));
        assertEquals(0, request(port, dir.resolve("missing.bin")).length);
        // A failed request leaves the server running.
        assertArrayEquals(content, request(port, file));
        assertEquals(port, fileServerPort.getPort());
    }

    static byte[] request(int port, Path path) throws IOException {
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
            socket.getOutputStream().write((path + "\n").getBytes(StandardCharsets.UTF_8));
            socket.getOutputStream().flush();
            return socket.getInputStream().readAllBytes();
        }
    }
}
