/*
 * Creates one directory as a retryable IoAction, falls back to creating all missing parents, and
 * always drops the parent's cached listing, whether or not creation succeeded.
 */
package com.lanvavo.files;

import com.lanvavo.retry.IoAction;

import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;

final class DirectoryCreateTask implements IoAction {
    final Path dir;

    DirectoryCreateTask(Path dir) {
        this.dir = dir;
    }

    @Override
    public void perform() throws IOException {
        try {
            Files.createDirectory(dir);
        } catch (Exception e) {
            // The fallback runs only when the error is not "already exists" and the path still
            // does not exist, for example when a parent directory is missing.
            if (!(e instanceof FileAlreadyExistsException) && !(FileUtil.exists(dir))) {
                Files.createDirectories(dir.toAbsolutePath());
            }
        } finally {
            FileUtil.invalidateParent(dir);
        }
    }
}
