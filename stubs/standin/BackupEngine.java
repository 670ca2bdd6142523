/*
 * Part of the stand-in for the backup engine (see StandInBackend), not of this project:
 * its backup of the folders the client adds.
 */
package standin;

import com.lanvavo.protocol.ClientAPIProtos.FileStatus;
import com.lanvavo.protocol.ClientAPIProtos.ProgressStatus;
import com.lanvavo.protocol.CommonProtos.FilePath;
import com.lanvavo.protocol.helpers.FilePathHelper;
import com.lanvavo.protocol.helpers.ProgressStatusHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

/**
 * Part of the stand-in for the backup engine: "backs up" the folders of the state by walking them
 * and reading every file that is new or changed through the client's file server, on one worker
 * thread, keeping a copy of each in the Store. It keeps per folder the
 * real byte count and the bytes read, and an index of the files read (path and size), which is the
 * used space; indexed files whose source is gone form the recycle bin. A folder is scanned when it
 * is added, on run, and every hour, and when a client connects if it was left unfinished.
 */
final class BackupEngine extends Thread {
    static final long SCAN_INTERVAL_MS = TimeUnit.HOURS.toMillis(1);
    /** Longest time a changed folder waits for the client to ask for its progress. */
    static final long ASK_WAIT_MS = 60000;
    /** Files larger than this are excluded unless whitelisted. */
    static final long MAX_FILE_SIZE = 20L * 1024 * 1024;
    /** The steady rate at which files are read and stored. */
    static final long BYTES_PER_SECOND = 1024 * 1024;
    /** How long a folder waits for a client's file server before it is left for the next run. */
    static final long FILE_SERVER_WAIT_MS = 30000;

    /** Progress of one backup folder. */
    static final class Root {
        volatile long total;
        volatile long done;
        volatile FileStatus status = FileStatus.CalculationNotFinished;
        volatile List<FilePath> excluded = new ArrayList<>();
        /** Whether a client has asked for this progress since it last changed. */
        volatile boolean asked;
    }

    private final BackendService service;
    final Map<String, Root> progress = new ConcurrentHashMap<>();
    /** Where the files read are kept. */
    final Store store;
    /** Files read: path to {size, modified time}. */
    final Map<String, long[]> stored;
    private final LinkedBlockingDeque<String> queue = new LinkedBlockingDeque<>();
    private volatile boolean scanning;
    volatile long nextScanTime;
    private final List<FilePath> recentPaths = new ArrayList<>();
    private long lastProgressPush;

    BackupEngine(BackendService service, Store store) {
        super("standin-backup");
        setDaemon(true);
        this.service = service;
        this.store = store;
        this.stored = store.stored;
    }

    void scan(String root) {
        progress.putIfAbsent(root, new Root());
        if (!queue.contains(root)) {
            queue.add(root);
        }
    }

    /** Scans again the folders left unfinished, e.g. by a client that went away mid-file. */
    void scanUnfinished() {
        progress.forEach((root, p) -> {
            if (p.status == FileStatus.Uploading) {
                scan(root);
            }
        });
    }

    boolean isWorking() {
        return scanning || !queue.isEmpty();
    }

    /** Excluded unless whitelisted: files larger than MAX_FILE_SIZE. */
    static boolean isExcluded(Path file) {
        return file.toFile().length() > MAX_FILE_SIZE;
    }

    /** A folder not held (yet) is not scanned yet, as for a backend about to receive it. */
    ProgressStatus getProgress(String root) {
        Root p = progress.get(root);
        if (p == null || p.status == FileStatus.CalculationNotFinished) {
            return ProgressStatusHelper.CALCULATION_NOT_FINISHED;
        }
        p.asked = true;
        if (p.status == FileStatus.Excluded) {
            return ProgressStatusHelper.EXCLUDED;
        }
        double percent = p.total == 0 ? 1 : Math.min(1, (double) p.done / p.total);
        return ProgressStatusHelper.createBackupProgress(percent, p.total, p.excluded);
    }

    long usedBytes() {
        long used = 0;
        for (long[] entry : stored.values()) {
            used += entry[0];
        }
        return used;
    }

    /** Forgets the files of a removed folder. */
    void forget(String root) {
        progress.remove(root);
        store.remove(path -> isUnder(path, root));
    }

    static boolean isUnder(String path, String root) {
        return Paths.get(path).startsWith(Paths.get(root));
    }

    List<String> deletedFiles() {
        List<String> deleted = new ArrayList<>();
        for (String path : stored.keySet()) {
            if (!Files.exists(Paths.get(path))) {
                deleted.add(path);
            }
        }
        return deleted;
    }

    @Override
    public void run() {
        while (true) {
            try {
                String root = queue.poll(1, TimeUnit.SECONDS);
                if (root == null) {
                    if (System.currentTimeMillis() >= nextScanTime && nextScanTime > 0) {
                        service.rescanAll();
                    }
                    continue;
                }
                scanning = true;
                try {
                    scanRoot(root);
                } catch (IOException | RuntimeException e) {
                    StandInBackend.logger.warn("Backup of {} failed", root, e);
                } finally {
                    scanning = false;
                }
                flushProgressPaths(true);
                if (queue.isEmpty()) {
                    nextScanTime = System.currentTimeMillis() + SCAN_INTERVAL_MS;
                }
                service.onBackupChanged();
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void scanRoot(String rootPath) throws IOException, InterruptedException {
        Root root = progress.get(rootPath);
        if (root == null || !service.hasRoot(rootPath)) {
            return;
        }
        Map<Path, BasicFileAttributes> files = new LinkedHashMap<>();
        List<FilePath> excluded = new ArrayList<>();
        Path dir = Paths.get(rootPath);
        if (Files.isDirectory(dir)) {
            Files.walkFileTree(dir, new SimpleFileVisitor<Path>() {
                @Override
                public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
                    if (attrs.isRegularFile()) {
                        if (isExcluded(file) && !service.isWhiteListed(file.toString())) {
                            excluded.add(FilePathHelper.create(file));
                        } else {
                            files.put(file, attrs);
                        }
                    }
                    return FileVisitResult.CONTINUE;
                }

                @Override
                public FileVisitResult visitFileFailed(Path file, IOException exc) {
                    return FileVisitResult.CONTINUE;
                }
            });
        } else if (Files.isRegularFile(dir)) {
            files.put(dir, Files.readAttributes(dir, BasicFileAttributes.class));
        }
        long total = 0;
        long done = 0;
        for (Map.Entry<Path, BasicFileAttributes> file : files.entrySet()) {
            total += file.getValue().size();
            if (isStored(file.getKey(), file.getValue())) {
                done += file.getValue().size();
            }
        }
        // A folder holding only excluded files is excluded itself, until it is whitelisted.
        FileStatus status = files.isEmpty() && !excluded.isEmpty() ? FileStatus.Excluded : done == total ? FileStatus.Uploaded : FileStatus.Uploading;
        boolean changed = total != root.total || done != root.done || done != total
                || (status == FileStatus.Excluded) != (root.status == FileStatus.Excluded);
        root.excluded = excluded;
        root.total = total;
        root.done = done;
        root.status = status;
        root.asked = !changed;
        if (changed) {
            // The client polls its rows for new totals only while the backup status is working.
            service.onBackupChanged();
        }
        boolean readAny = false;
        for (Map.Entry<Path, BasicFileAttributes> file : files.entrySet()) {
            BasicFileAttributes attrs = file.getValue();
            if (isStored(file.getKey(), attrs)) {
                continue;
            }
            if (!hold(rootPath, 0) || read(file.getKey(), attrs.size(), rootPath, root) < 0) {
                return;
            }
            readAny = true;
            stored.put(file.getKey().toString(), new long[] {attrs.size(), attrs.lastModifiedTime().toMillis()});
            addProgressPath(FilePathHelper.create(file.getKey()));
        }
        // After an upload or an exclusion the backup stays running (status OK) until the client,
        // which polls its rows only then, has asked for this folder's progress, for at most ASK_WAIT_MS.
        for (long end = System.currentTimeMillis() + ASK_WAIT_MS; !root.asked && System.currentTimeMillis() < end; ) {
            if (!hold(rootPath, TimeUnit.MILLISECONDS.toNanos(200))) {
                return;
            }
        }
        root.done = root.total;
        root.status = status == FileStatus.Excluded ? status : FileStatus.Uploaded;
        if (readAny) {
            store.save();
            service.onRootBackedUp(rootPath);
        }
    }

    private boolean isStored(Path file, BasicFileAttributes attrs) {
        long[] entry = stored.get(file.toString());
        return entry != null && entry[0] == attrs.size() && entry[1] == attrs.lastModifiedTime().toMillis();
    }

    /**
     * Waits the given running time, and for as long as the backup is paused; false as soon as the
     * folder is no longer backed up.
     */
    private boolean hold(String rootPath, long nanos) throws InterruptedException {
        long end = System.nanoTime() + nanos;
        while (service.hasRoot(rootPath)) {
            long left = end - System.nanoTime();
            if (service.isPaused()) {
                Thread.sleep(200);
                end += TimeUnit.MILLISECONDS.toNanos(200);
            } else if (left > 0) {
                TimeUnit.NANOSECONDS.sleep(Math.min(left, TimeUnit.MILLISECONDS.toNanos(200)));
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the whole file through the file server of a client at BYTES_PER_SECOND, as the engine
     * does to store it, adding the bytes to the folder's progress: the path is sent as a line and
     * the file's bytes come back until the client closes the connection. The copy replaces what
     * was stored only once it holds the file's size, since a client that goes away mid-file also
     * closes the connection; an unreadable file counts as read. -1 when the folder is removed, no
     * client serves files within FILE_SERVER_WAIT_MS, or the read was cut short or failed.
     */
    private long read(Path file, long size, String rootPath, Root root) throws InterruptedException {
        long port;
        for (long waited = 0; (port = service.fileServerPort()) < 0; waited += 200) {
            if (waited >= FILE_SERVER_WAIT_MS) {
                StandInBackend.logger.warn("No client serves files: {} is left for the next run", rootPath);
                return -1;
            }
            if (!hold(rootPath, TimeUnit.MILLISECONDS.toNanos(200))) {
                return -1;
            }
        }
        byte[] buffer = new byte[64 * 1024];
        long count = 0;
        Path part = null;
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), (int) port)) {
            part = store.createPart();
            try (OutputStream copy = Files.newOutputStream(part)) {
                Writer request = new OutputStreamWriter(socket.getOutputStream());
                request.write(file + "\n");
                request.flush();
                InputStream in = socket.getInputStream();
                for (int n; (n = in.read(buffer)) > 0; ) {
                    count += n;
                    copy.write(buffer, 0, n);
                    root.done += n;
                    if (!hold(rootPath, n * TimeUnit.SECONDS.toNanos(1) / BYTES_PER_SECOND)) {
                        return -1;
                    }
                }
            }
            if (count < size && Files.isReadable(file)) {
                StandInBackend.logger.warn("{} was cut short at {} of {} bytes: {} is left for the next run", file, count, size, rootPath);
                return -1;
            }
            store.keep(part, file);
        } catch (IOException e) {
            StandInBackend.logger.warn("Could not read {}: {}", file, e.getMessage());
            return -1;
        } finally {
            if (part != null) {
                part.toFile().delete();
            }
        }
        return count;
    }

    private void addProgressPath(FilePath path) {
        synchronized (recentPaths) {
            recentPaths.add(path);
        }
        flushProgressPaths(false);
    }

    /** Pushes the files read since the last push, at most once a second unless forced. */
    private void flushProgressPaths(boolean force) {
        List<FilePath> paths;
        synchronized (recentPaths) {
            long now = System.currentTimeMillis();
            if (recentPaths.isEmpty() || (!force && now - lastProgressPush < 1000)) {
                return;
            }
            lastProgressPush = now;
            paths = new ArrayList<>(recentPaths);
            recentPaths.clear();
        }
        service.onFilesBackedUp(paths);
    }
}
