/*
 * Holds one path plus a cached snapshot of its size, directory, hidden and system flags and
 * modification time. The snapshot comes from the holder or the caller at construction; when none
 * is given, the first accessor, equals or hashCode reads it through FileUtil.readAttributes.
 * invalidate makes the next read fetch fresh attributes, and two entries are equal when their
 * paths and every snapshot field match.
 */
package com.lanvavo.files;

import com.lanvavo.filesystem.PlatformPaths;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.DosFileAttributes;

public class FileEntry extends PathEntry {

    /**
     * Set only after readAttributes has stored a full snapshot; volatile so equals can test it
     * without taking the lock.
     */
    private volatile boolean loaded = false;
    private long size;
    private boolean directory;
    private boolean hidden;
    private Boolean system;
    private long lastModified;

    public FileEntry(Path path) {
        super(path);
        // May be null, and then the entry stays unloaded until first use.
        BasicFileAttributes attributes = FileUtil.getAttributesFromHolder(path);
        readAttributes(attributes);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        FileEntry that = (FileEntry) o;

        boolean nameChecked = false;

        // While this entry is unloaded, the cheap name check runs first so that a mismatch avoids
        // reading attributes from disk.
        if (!loaded) {
            if (!hasSameName(that)) {
                return false;
            }
            nameChecked = true;
        }
        loadAttributes();
        that.loadAttributes();
        if (directory != that.directory) {
            return false;
        }
        if (hidden != that.hidden) {
            return false;
        }
        if (lastModified != that.lastModified) {
            return false;
        }
        if (size != that.size) {
            return false;
        }
        if (system != null ? !system.equals(that.system) : that.system != null) {
            return false;
        }
        if (!nameChecked) {
            if (!hasSameName(that)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Different normalized-string lengths reject at once; otherwise the Path objects decide.
     */
    private boolean hasSameName(FileEntry that) {
        if (this.getContent().length() != that.getContent().length()) {
            return false;
        }
        return this.getPath().equals(that.getPath());
    }

    @Override
    public int hashCode() {
        loadAttributes();
        // Built from the normalized path string and the same attribute fields equals compares,
        // each folded in with the multiplier 31; the longs are reduced to int by xoring their two
        // halves.
        int result = getContent().hashCode();
        result = 31 * result + (int) (size ^ (size >>> 32));
        result = 31 * result + (directory ? 1 : 0);
        result = 31 * result + (hidden ? 1 : 0);
        result = 31 * result + (system != null ? system.hashCode() : 0);
        result = 31 * result + (int) (lastModified ^ (lastModified >>> 32));
        return result;
    }

    public FileEntry(Path path, BasicFileAttributes attributes) {
        super(path);
        readAttributes(attributes);
    }

    private synchronized void loadAttributes() {
        if (!loaded) {
            BasicFileAttributes attributes = FileUtil.readAttributes(getPath());
            readAttributes(attributes);
        }
    }

    private synchronized void readAttributes(BasicFileAttributes attributes) {
        // A call while loaded does nothing, and a null attributes argument leaves the entry
        // unloaded.
        if (!loaded && attributes != null) {
            size = attributes.size();
            if (attributes instanceof DosFileAttributes) {
                hidden = ((DosFileAttributes) attributes).isHidden();
            } else {
                // Attributes without DOS flags need a separate query for the hidden flag; an
                // IOException from it is rethrown unchecked.
                try {
                    hidden = Files.isHidden(getPath());
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
            if (attributes instanceof DosFileAttributes) {
                system = ((DosFileAttributes) attributes).isSystem();
            } else {
                // Without DOS attributes the platform's exclusion test stands in for the system
                // flag; LinuxPlatformPaths, for example, answers false for every path.
                system = PlatformPaths.getInstance().isExcludedAttributes(getPath(), attributes);
            }
            directory = attributes.isDirectory();
            lastModified = attributes.lastModifiedTime().toMillis();
            loaded = true;
        }
    }

    /**
     * The fields keep their old values until the next load overwrites them.
     */
    public synchronized void invalidate() {
        loaded = false;
    }

    public long getSize() {
        loadAttributes();

        return size;
    }

    public boolean isDirectory() {
        loadAttributes();
        return directory;
    }
}
