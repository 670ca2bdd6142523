/*
 * Runs the file server's accept loop and gives each accepted connection its own daemon thread
 * running a `FileRequestHandler`. A slow transfer therefore does not hold up accepting, and open
 * transfers do not keep the JVM alive.
 */
package com.lanvavo.ui.backend;

import com.lanvavo.backend.server.ServerSocketThread;

import java.net.ServerSocket;
import java.net.Socket;

class FileServer extends ServerSocketThread {
    public FileServer(ServerSocket fileServer) {
        serverSocket = fileServer;
    }

    @Override
    protected void initialize() {
    }

    @Override
    protected void handleConnection(Socket socket) {
        Thread thread = new Thread(new FileRequestHandler(this, socket));
        thread.setName("FileServerConnectionThread");
        thread.setDaemon(true);
        thread.start();
    }
}
