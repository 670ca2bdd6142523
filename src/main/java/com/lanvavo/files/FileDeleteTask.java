/*
 * Deletes one path as a retryable IoAction: it stops watching the path, logs the delete unless the
 * path lies under the temp dir, deletes it if present and drops the parent's cached listing.
 */
package com.lanvavo.files;

import com.lanvavo.logging.PathLogFormatter;
import com.lanvavo.protocol.CommonProtos.LogSubType;
import com.lanvavo.protocol.CommonProtos.LogType;
import com.lanvavo.retry.IoAction;

import java.io.IOException;
import java.nio.file.DirectoryNotEmptyException;
import java.nio.file.Files;
import java.nio.file.Path;

final class FileDeleteTask implements IoAction {

    final Path file;

    FileDeleteTask(Path file) {
        this.file = file;
    }

    @Override
    public void perform() throws IOException {
        try {
            FileUtil.stopWatching(file);
            if ((FileUtil.tempDir == null || !file.startsWith(FileUtil.tempDir))) {
                FileUtil.logger.info("", LogType.FileUtil, LogSubType.Delete, PathLogFormatter.format(file));
            }
            // A path that is already gone is not an error here.
            Files.deleteIfExists(file);
            FileUtil.invalidateParent(file);
        } catch (Exception e) {
            // On an access error or a non-empty directory a garbage collection is requested first;
            // the exception is rethrown in every case.
            if (FileUtil.isAccessError(e, file) || e instanceof DirectoryNotEmptyException) {
                System.gc();
            }
            throw e;
        }
    }
}
