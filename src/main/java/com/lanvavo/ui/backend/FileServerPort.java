/*
 * Starts the file server lazily and reports its port. The synchronised getter ensures that
 * concurrent first callers start only one server. A port of -1 means no server has been started
 * yet.
 */
package com.lanvavo.ui.backend;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileServerPort {
    static final Logger LOG = LoggerFactory.getLogger(FileServerPort.class);
    private long port = -1;
    private Thread serverThread = null;

    public synchronized long getPort() {
        try {
            // Starts the file server on a free loopback port the first time it is asked for
            if (port < 0) {
                // Port 0 lets the OS choose a free port. Binding to loopback means only local
                // processes can connect, with up to 50 pending connections.
                ServerSocket fileServer = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
                this.port = fileServer.getLocalPort();
                serverThread = new FileServer(fileServer);
                serverThread.start();
            }
        } catch (IOException e) {
            // If binding fails, `port` stays -1, so the next call tries again.
            throw new RuntimeException(e);
        }
        return this.port;
    }

}
