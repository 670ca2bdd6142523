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
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.stream.Stream;

/**
 * Part of the stand-in for the backup engine: one download into a destination folder. It copies
 * each chosen file or folder from its source into the destination, keeping existing files there
 * unless overwriting is allowed; progress is bytes copied of the bytes chosen.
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
        total += size(source);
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
    public synchronized void start() {
        started = true;
        super.start();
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
            try {
                copy(next.path(), destination.resolve(next.path().getFileName().toString()), next.allowOverwrite());
            } catch (IOException e) {
                StandInBackend.logger.warn("Restore of {} into {} failed", next.path(), destination, e);
            }
        }
        synchronized (this) {
            finished = true;
        }
        service.onRestoreChanged();
    }

    private void copy(Path source, Path target, boolean allowOverwrite) throws IOException {
        if (Files.isDirectory(source)) {
            Files.createDirectories(target);
            List<Path> children;
            try (Stream<Path> list = Files.list(source)) {
                children = list.toList();
            }
            for (Path child : children) {
                if (cancelled) {
                    return;
                }
                copy(child, target.resolve(child.getFileName().toString()), allowOverwrite);
            }
            return;
        }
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
            }
        }
    }

    private static long size(Path source) {
        try (Stream<Path> files = Files.walk(source)) {
            return files.filter(Files::isRegularFile).mapToLong(file -> file.toFile().length()).sum();
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }
}
