/*
 * Wraps a visitor to descend into every directory: files go straight to the delegate, and a
 * directory's contents are walked before the delegate's preVisitDirectory runs.
 */
package com.lanvavo.files;

import java.io.IOException;
import java.nio.file.FileVisitResult;

class RecursiveVisitor extends FileVisitorBase {

    private final FileVisitorBase delegate;
    private boolean recursive;

    public RecursiveVisitor(FileVisitorBase delegate, boolean recursive) {
        this.delegate = delegate;
        this.recursive = recursive;
    }

    @Override
    public FileVisitResult visitFile(FileEntry file) {
        return delegate.visitFile(file);
    }

    @Override
    public FileVisitResult preVisitDirectory(FileEntry dir) throws IOException {
        // The recursive flag is passed as collectEntries, so it decides whether cached listings
        // are used and stored; descent happens either way.
        FileUtil.walkDirectory(dir.getPath(), this, recursive);
        delegate.preVisitDirectory(dir);
        return FileVisitResult.CONTINUE;
    }

}
