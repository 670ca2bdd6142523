/*
 * Part of the stand-in for the backup engine (see StandInBackend), not of this project:
 * one restore, copying files into the destination.
 */
package standin;

import com.lanvavo.protocol.ClientAPIProtos.ProgressStatus;
import com.lanvavo.protocol.helpers.ProgressStatusHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Part of the stand-in for the backup engine: one download into a destination folder. For each
 * chosen file or folder it lists the files stored under it (starting until the first list is
 * done, which waits while paused), then copies their stored content into the destination at the
 * rate backups are read, keeping existing files there unless overwriting is allowed, and waiting
 * while paused; progress is bytes copied of the bytes listed.
 */
final class RestoreJob extends Thread {
    /**
     * Shortest time a download takes, as a real one does: its finished status then comes after the
     * "Resuming" that the client posts itself once it has started one.
     */
    static final long MIN_RESTORE_MS = 1500;
    private final BackendService service;
    final Path destination;
    private final LinkedBlockingQueue<Source> sources = new LinkedBlockingQueue<>();
    private volatile long total;
    private volatile long done;
    private volatile boolean started;
    private boolean finished;
    volatile boolean cancelled;

    private record Source(Path path, boolean allowOverwrite) {
    }

    RestoreJob(BackendService service, Path destination) {
        super("standin-restore-" + destination);
        setDaemon(true);
        this.service = service;
        this.destination = destination;
    }

    /** Adds a source; false if the job has already finished and a new one is needed. */
    synchronized boolean add(Path source, boolean allowOverwrite) {
        if (finished) {
            return false;
        }
        sources.add(new Source(source, allowOverwrite));
        return true;
    }

    synchronized boolean isRunning() {
        return !cancelled && !finished;
    }

    ProgressStatus getProgress() {
        if (!started) {
            return ProgressStatusHelper.STARTING_RESTORE;
        }
        double percent = total == 0 || !isRunning() ? 1 : Math.min(ProgressStatusHelper.MAX_UNFINISHED_PERCENT, (double) done / total);
        return ProgressStatusHelper.createRestoreProgress(percent, total);
    }

    @Override
    public void run() {
        long end = System.currentTimeMillis() + MIN_RESTORE_MS;
        while (!cancelled) {
            Source next;
            synchronized (this) {
                next = sources.poll();
                if (next == null && System.currentTimeMillis() >= end) {
                    finished = true;
                    break;
                }
            }
            if (next == null) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    break;
                }
                continue;
            }
            // A paused engine starts no download: it lists and copies nothing until it runs.
            waitWhilePaused();
            SortedSet<String> files = new TreeSet<>();
            service.engine.stored.forEach((path, entry) -> {
                if (BackupEngine.isUnder(path, next.path().toString())) {
                    files.add(path);
                    total += entry[0];
                }
            });
            started = true;
            Path copyRoot = destination.resolve(next.path().getFileName().toString());
            for (String file : files) {
                Path target = copyRoot.resolve(next.path().relativize(Paths.get(file)).toString());
                try {
                    waitWhilePaused();
                    if (cancelled) {
                        break;
                    }
                    copy(service.engine.store.content(file), target, next.allowOverwrite());
                } catch (IOException e) {
                    StandInBackend.logger.warn("Restore of {} into {} failed", file, destination, e);
                } catch (InterruptedException e) {
                    cancelled = true;
                }
            }
        }
        synchronized (this) {
            finished = true;
        }
        service.onRestoreChanged();
    }

    private void waitWhilePaused() {
        try {
            while (service.isPaused() && !cancelled) {
                Thread.sleep(200);
            }
        } catch (InterruptedException e) {
            cancelled = true;
        }
    }

    /** Copies at BackupEngine.BYTES_PER_SECOND, the rate at which backups are read. */
    private void copy(Path source, Path target, boolean allowOverwrite) throws IOException, InterruptedException {
        Files.createDirectories(target.getParent());
        long size = Files.size(source);
        if (Files.exists(target) && !allowOverwrite) {
            done += size;
            return;
        }
        byte[] buffer = new byte[64 * 1024];
        try (InputStream in = Files.newInputStream(source); OutputStream out = Files.newOutputStream(target)) {
            for (int n; !cancelled && (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                done += n;
                TimeUnit.NANOSECONDS.sleep(n * TimeUnit.SECONDS.toNanos(1) / BackupEngine.BYTES_PER_SECOND);
            }
        }
        if (cancelled && Files.size(target) < size) {
            // A file cut short by the cancel is one still to come.
            Files.delete(target);
        }
    }
}
