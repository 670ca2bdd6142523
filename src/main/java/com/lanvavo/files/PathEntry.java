/*
 * Base for entries that wrap one path and compute its normalized string once, on the first
 * getContent call, under the object's lock; the cached string is never refreshed.
 */
package com.lanvavo.files;

import java.nio.file.Path;

public abstract class PathEntry {

    private final Path path;
    private volatile String cachedContent;

    PathEntry(Path path) {
        this.path = path;
    }

    public Path getPath() {
        return path;
    }

    public synchronized String getContent() {
        if (cachedContent == null) {
            this.cachedContent = FileUtil.toNormalizedString(path);
        }
        return cachedContent;
    }
}
