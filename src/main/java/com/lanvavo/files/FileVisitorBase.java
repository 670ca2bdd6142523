/*
 * Callbacks for a walk over FileEntry objects; by default a failed visit rethrows its IOException,
 * ending the walk unless a subclass overrides it.
 */
package com.lanvavo.files;

import java.io.IOException;
import java.nio.file.FileVisitResult;

public abstract class FileVisitorBase {

    public abstract FileVisitResult visitFile(FileEntry file);

    public abstract FileVisitResult preVisitDirectory(FileEntry dir) throws IOException;

    public FileVisitResult visitFileFailed(IOException exc) throws IOException {
        throw exc;
    }
}
