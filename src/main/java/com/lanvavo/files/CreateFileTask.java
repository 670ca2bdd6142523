/*
 * Creates an empty file for FileUtil.createFile, treating an already existing file as success and
 * creating missing parent directories before a second attempt.
 */
package com.lanvavo.files;

import com.lanvavo.retry.IoAction;

import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;

final class CreateFileTask implements IoAction {
    final Path path;

    CreateFileTask(Path path) {
        this.path = path;
    }

    @Override
    public void perform() throws IOException {
        try {
            Files.createFile(path);
            return;
        } catch (Exception e) {
            if (e instanceof FileAlreadyExistsException) {
                return;
            }
            // Any other failure is taken as a missing parent: the absolute path's parent is
            // ensured, then creation is repeated once.
            try {
                Path absolutePath = path.toAbsolutePath();
                FileUtil.ensureDirectory(absolutePath.getParent());
                Files.createFile(absolutePath);
            } catch (NoSuchFileException e2) {
                throw new IOException("Call to Files.createFile() failed. Retrying", e2);
            }
        } finally {
            // Runs on every outcome, so the parent's cached listing is dropped and later listings
            // show the new file.
            FileUtil.invalidateParent(path);
        }
    }
}
