/*
 * Turns watch-service events into cache invalidations on a background thread. It blocks for the
 * next signalled key, handles its events, then re-arms the key while the directory is still
 * watched or cancels it. An overflow clears the whole cache; with recursive watches the changed
 * child and its parent are invalidated, otherwise the watched directory itself. Interruption or a
 * closed service clears the cache and ends the loop.
 */
package com.lanvavo.files;

import com.lanvavo.logging.PathLogFormatter;
import com.lanvavo.util.StringUtils;

import java.nio.file.ClosedWatchServiceException;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.util.Iterator;

class FileSystemWatcherRunner implements Runnable {

    @Override
    public void run() {
        boolean recursive = FileUtil.platform.supportsRecursiveWatch();
        while (true) {
            WatchKey key;
            try {
                key = FileUtil.getWatchService().take();
            } catch (InterruptedException | ClosedWatchServiceException e) {
                FileUtil.logger.info("Closing FileSystemWatcherRunner");
                FileUtil.clearCache();
                return;
            }
            try {
                Path dir = (Path) key.watchable();
                // Every pending event of the key is handled
                Iterator<WatchEvent<?>> events = key.pollEvents().iterator();
                while (events.hasNext()) {
                    WatchEvent<?> event = events.next();
                    WatchEvent.Kind<?> kind = event.kind();
                    if (kind == StandardWatchEventKinds.OVERFLOW) {
                        FileUtil.logger.info("FileSystemWatcherRunner overflowed", PathLogFormatter.format(dir));
                        FileUtil.clearCache();
                    } else if (recursive) {
                        Path filename = (Path) event.context();
                        Path child = dir.resolve(filename);
                        // The event names the child relative to the watched directory, so it is
                        // resolved first; for example, dir /a with context b/c gives /a/b/c.
                        FileUtil.invalidateParent(child);
                        FileUtil.invalidateEntry(child);
                    } else {
                        FileUtil.invalidateEntry(dir);
                    }
                }
                if (FileUtil.isWatched(dir)) {
                    // A key that is not reset gets no further events; reset returns false once the
                    // key is invalid, and then watching of the directory stops.
                    boolean valid = key.reset();
                    if (!valid) {
                        FileUtil.stopWatching(dir);
                    }
                } else {
                    key.cancel();
                }
            } catch (Throwable e) {
                FileUtil.logger.error("Error in FileSystemWatcherRunner", e);
                // Pauses one second after any failure so a repeating error does not spin the loop.
                StringUtils.sleep(1000L);
            }
        }
    }
}
