/*
 * Cache of directory listings keyed by normalized path string, weighed by how many entries each
 * listing holds.
 */
package com.lanvavo.files;

import com.lanvavo.cache.WeightedCache;

import java.nio.file.Paths;
import java.util.List;

final class FileListCache extends WeightedCache<String, List<FileEntry>> {
    FileListCache(int size, long expiration) {
        super(size, expiration);
    }

    @Override
    protected int weigh(String key, List<FileEntry> value) {
        return value.size();
    }

    @Override
    protected void onRemoval(boolean isControlledRemoval, String key, List<FileEntry> oldValue, List<FileEntry> newValue) {
        // Without recursive watching each cached directory has its own watch key, so a listing
        // leaving the cache also cancels that directory's watch.
        if (!FileUtil.platform.supportsRecursiveWatch()) {
            FileUtil.stopWatching(Paths.get(key));
        }
    }
}
