/*
 * Gathers every directory and file handed to it by a walk into one list, in visit order, and
 * always continues; getFiles returns that live list, not a copy.
 */
package com.lanvavo.files;

import java.nio.file.FileVisitResult;
import java.util.ArrayList;
import java.util.List;

class FileCollector extends FileVisitorBase {
    private final List<FileEntry> files = new ArrayList<FileEntry>();

    @Override
    public FileVisitResult visitFile(FileEntry file) {
        files.add(file);
        return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult preVisitDirectory(FileEntry dir) {
        files.add(dir);
        return FileVisitResult.CONTINUE;
    }

    public List<FileEntry> getFiles() {
        return files;
    }
}
