package com.lanvavo.backend.server;

import com.lanvavo.protocol.CommonProtos.LogSubType;
import com.lanvavo.protocol.CommonProtos.LogType;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Daemon thread that accepts connections on serverSocket, set by the subclass, and hands each
 * one to handleConnection. It ends when the server socket is closed.
 */
public abstract class ServerSocketThread extends Thread {

    private static final Logger logger = LoggerFactory.getLogger(ServerSocketThread.class);

    protected ServerSocket serverSocket;

    protected ServerSocketThread() {
        setName(getClass().getSimpleName());
        setDaemon(true);
    }

    /**
     * Runs on this thread before the first accept.
     */
    protected abstract void initialize();

    /**
     * Takes over an accepted socket; it should return quickly so the next connection is accepted.
     */
    protected abstract void handleConnection(Socket socket);

    @Override
    public void run() {
        initialize();
        while (!serverSocket.isClosed()) {
            try {
                handleConnection(serverSocket.accept());
            } catch (IOException e) {
                if (!serverSocket.isClosed()) {
                    logger.error("Error while accepting a connection", LogType.UI, LogSubType.Connect, e);
                }
            }
        }
    }
}
