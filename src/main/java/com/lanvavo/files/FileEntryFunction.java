/*
 * Turns each path from a directory stream into a fresh FileEntry during FileUtil's listing walks.
 */
package com.lanvavo.files;

import com.google.common.base.Function;

import java.nio.file.Path;

final class FileEntryFunction implements Function<Path, FileEntry> {
    public FileEntry apply(Path input) {
        return new FileEntry(input);
    }
}
