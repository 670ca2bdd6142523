/*
 * Answers one file request from the background service on an accepted socket. It reads one line as
 * a path, makes it absolute and normalised, and refuses it unless the path lies under one of the
 * backup roots the backend reports. It then copies the file's bytes back and always closes the
 * socket. A file that is not found is silent. Access denied and socket errors are warnings, and
 * other I/O errors are logged as errors.
 */
package com.lanvavo.ui.backend;

import com.lanvavo.files.FileUtil;
import com.lanvavo.protocol.helpers.FilePathHelper;
import com.lanvavo.util.StreamUtil;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.SocketException;
import java.nio.file.AccessDeniedException;
import java.nio.file.Path;
import java.nio.file.Paths;

class FileRequestHandler implements Runnable {
    final Socket socket;
    final FileServer server;

    FileRequestHandler(FileServer server, Socket socket) {
        this.server = server;
        this.socket = socket;
    }

    @Override
    public void run() {
        try {
            // The first line of the request is the path of the file to send back; only files
            // within a backup folder are sent
            Path path = Paths.get(new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine()).toAbsolutePath().normalize();
            // The roots are fetched from the backend on every request. `Path.startsWith` compares
            // whole name elements, so `/data/backup2` is not under `/data/backup`.
            if (BackendClient.getInstance().getAllBackupPaths().getPathsList().stream().noneMatch(root -> path.startsWith(FilePathHelper.toPath(root.getFilePath())))) {
                throw new AccessDeniedException(path.toString());
            }
            StreamUtil.copy(FileUtil.openBufferedStream(path),
                    new BufferedOutputStream(socket.getOutputStream()));
        } catch (IOException ex) {
            if (!FileUtil.isNotFound(ex)) {
                if (ex instanceof AccessDeniedException) {
                    FileServerPort.LOG.warn("Access denied while handling file request from background service,", ex);
                } else if (ex instanceof SocketException) {
                    FileServerPort.LOG.warn("SocketException while handling file request from background service,", ex);
                } else {
                    FileServerPort.LOG.error("Error while handling file request from background service,", ex);
                }
            }
        } finally {
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException ex) {
                FileServerPort.LOG.error("Error while closing the connection,", ex);
                // After logging, a failed close is rethrown and ends this handler thread.
                throw new RuntimeException(ex);
            }
        }
    }
}
