/*
 * Passes already-built FileEntry objects through unchanged, so cached listings can be replayed to
 * a visitor.
 */
package com.lanvavo.files;

import com.google.common.base.Function;

final class IdentityFunction implements Function<FileEntry, FileEntry> {
    public FileEntry apply(FileEntry input) {
        return input;
    }
}
