/*
 * Static file helpers that keep an in-memory cache of directory listings and pair it with
 * WatchService keys. Directory walks go through walkDirectoryCached, which replays a cached
 * listing to the visitor or reads the disk and caches the result only while that directory is
 * watched; invalidateEntry and stopWatching drop listings. exists, findEntry and isDirectory
 * consult those listings before the disk. Creation, deletion and text writes run as retried tasks
 * under shared locks, stream opens are rate limited, and an application temp directory is created
 * and watched at class load and recreated when a missing-file error names it.
 */
package com.lanvavo.files;

import com.lanvavo.cache.WeightedCache;
import com.lanvavo.filesystem.PlatformPaths;
import com.lanvavo.logging.PathLogFormatter;
import com.lanvavo.protocol.ClientAPIProtos;
import com.lanvavo.protocol.CommonProtos;
import com.lanvavo.retry.RetryBuilder;
import com.lanvavo.retry.Retryer;
import com.lanvavo.util.BufferedThrottlingInputStream;
import com.lanvavo.util.PlatformLight;
import com.lanvavo.util.StringUtils;
import com.google.common.base.Function;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.eventbus.Subscribe;
import com.google.common.util.concurrent.RateLimiter;
import com.sun.nio.file.ExtendedWatchEventModifier;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.Channels;
import java.nio.charset.Charset;
import java.nio.file.AccessDeniedException;
import java.nio.file.DirectoryStream;
import java.nio.file.FileSystemException;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.NoSuchFileException;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileUtil {

    /**
     * Platform capabilities queried here: watch support, recursive file-tree watch support and
     * whether new watch keys need the buffer patch.
     */
    final static PlatformPaths platform = PlatformPaths.getInstance();
    /**
     * Serializes writeString with readFirstLine.
     */
    private static final Object fileLock = new Object();
    /**
     * Held while directory and file creation tasks run with their retries, so at most one such
     * task runs at a time; the monitor is reentrant, which lets CreateFileTask call
     * ensureDirectory while createFile holds it.
     */
    private static final Object retryLock = new Object();
    /**
     * Guards watchKeys and the creation and teardown of watchService and watcherThread.
     */
    private static final Object watchLock = new Object();
    /**
     * Separator used in normalized cache keys and watch-key paths, whatever the platform separator
     * is.
     */
    public static final String separator = String.valueOf('/');
    public static final char separatorChar = File.separatorChar;
    public static final String separatorString = String.valueOf(FileUtil.separatorChar);
    /**
     * True where the platform separator isn't '/', e.g. Windows, so normalizeSeparators and
     * stripTrailingSeparator handle both forms.
     */
    private static final boolean nonSlashSeparator = '/' != FileUtil.separatorChar;
    /**
     * Maps a normalized directory path to its registered key; stopWatchingAll replaces the whole
     * map, so the field isn't final.
     */
    private static TreeMap<Path, WatchKey> watchKeys = new TreeMap<>();
    /**
     * Fixed when the class loads; when false no watches are made and no listings are cached or
     * consulted.
     */
    private static final boolean watchingEnabled = platform.supportsWatch();
    /**
     * Shared by directory and file creation, deletion and text writes: up to 3 attempts with base
     * backoff 200, retrying what IgnorableExceptionFilter allows.
     */
    private static final Retryer<Boolean> retryExecutor = new RetryBuilder<Boolean>().setMaxAttempts(3).setRetryPolicy(new IgnorableExceptionFilter()).setBackoffBaseDelay(200L).build();
    /**
     * Holds directory listings; filled only for watched directories, see walkDirectoryCached.
     */
    private static final WeightedCache<String, List<FileEntry>> pathCache = new FileListCache(500000, 600000L);
    private static volatile Thread watcherThread;
    private static volatile WatchService watchService;
    private static final WatchEvent.Kind[] watchEventKinds = {StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_DELETE, StandardWatchEventKinds.ENTRY_MODIFY};
    /**
     * Set by initWatchService from the platform: the file-tree modifier when recursive watching is
     * supported, otherwise none.
     */
    private static ExtendedWatchEventModifier[] watchModifiers;

    final static Logger logger = LoggerFactory.getLogger(FileUtil.class);

    /**
     * createTempDir runs during class initialization and uses platform, the locks, watchKeys,
     * watchingEnabled, both retry and cache fields and the logger, so those must stay declared
     * above this line.
     */
    final static Path tempDir = createTempDir();
    /**
     * Buffer size used by openBufferedStream, 16 KiB.
     */
    public static int bufferSize = 16 * 1024;
    /**
     * Empty, so newByteChannel opens the file for reading only.
     */
    private static final Set<OpenOption> openOptions = new HashSet<>(0);
    /**
     * 100 permits per second; each openStream takes one, so all stream opens together are
     * throttled to about that rate.
     */
    private static final RateLimiter readRateLimiter = RateLimiter.create(100);
    private static final Path emptyPath = Paths.get("");
    private static final boolean isWindows = PlatformLight.isWindows();
    private static final DirectoryStream.Filter<Path> acceptAllFilter = new AcceptAllFilter();
    /**
     * One attempt only, so readAttributes fails on the first error.
     */
    private static Retryer<BasicFileAttributes> attributesRetryer = new RetryBuilder<BasicFileAttributes>().setMaxAttempts(1).setRetryPolicy(new IgnorableExceptionFilter()).setBackoffBaseDelay(200L).build();
    private static final FileChangeListener listener = new NoOpListener();

    /**
     * Deletes the keystore, then the other certificate file; an IOException is logged, and if it
     * comes from the first delete the second is skipped.
     */
    public static void deleteCertificateFiles() {
        try {
            FileUtil.deleteFile(FileUtil.getKeyStoreFile());
            FileUtil.deleteFile(getXpFile());
        } catch (IOException e) {
            logger.warn("Failed to remove node certificate.", CommonProtos.LogType.Scheduler, CommonProtos.LogSubType.RemoveNode, e);
        }
    }

    /**
     * Checks cached listings through findEntry first, ignoring any error from it, then the disk;
     * the disk check doesn't follow links, so a dangling symbolic link still counts as existing.
     */
    public static boolean exists(Path path) {
        try {
            FileEntry entry = findEntry(path);
            if (entry != null) {
                return true;
            }
        } catch (Exception e) {
        }

        return existsNoFollow(path);
    }

    public static boolean existsNoFollow(Path path) {
        return Files.exists(path, LinkOption.NOFOLLOW_LINKS);
    }

    /**
     * Proves readability by use: a directory must be listable and a file must allow a read of its
     * first byte, an empty file included. Any exception logs a warning and gives false.
     */
    public static boolean canReadFile(Path path) {
        try {
            if (!Files.isReadable(path)) {
                return false;
            }
            if (isDirectory(path)) {
                listDirectory(path);
            } else {
                InputStream stream = openStream(path);
                // Same close order as try-with-resources: a close failure after a read failure is
                // attached to the read failure as suppressed.
                Throwable primaryFailure = null;
                try {
                    stream.read();
                } catch (Throwable readFailure) {
                    primaryFailure = readFailure;
                    throw readFailure;
                } finally {
                    if (stream != null) {
                        if (primaryFailure != null) {
                            try {
                                stream.close();
                            } catch (Throwable closeFailure) {
                                primaryFailure.addSuppressed(closeFailure);
                            }
                        } else {
                            stream.close();
                        }
                    }
                }
            }
            return true;
        } catch (Exception e) {
            logger.warn("Error in isReadableWithAttempt. Assuming not readable.", CommonProtos.LogType.FileUtil, CommonProtos.LogSubType.NoLogSubType, e);
            return false;
        }
    }

    /**
     * Milliseconds from the keystore's creation to nowMillis, e.g. creation 4000 and nowMillis 10000 give
     * 6000. A missing keystore throws from readAttributes.
     */
    public static long elapsedSinceKeyStoreCreated(long nowMillis) {
        BasicFileAttributes attributes = readAttributes(getKeyStoreFile());
        return nowMillis - attributes.creationTime().toMillis();
    }

    /**
     * Runs during class initialization and again from recoverFromMissingTempDir. Failing to create
     * the directory throws, which at class load stops FileUtil from initializing; failing to watch
     * it is only logged.
     */
    private static Path createTempDir() {
        Path dir;
        try {
            dir = getAppTempDir();
            FileUtil.ensureDirectory(dir);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        try {
            watchRecursive(dir);
        } catch (Exception e) {
            FileUtil.logger.error("Failed to start watching temp-dir", CommonProtos.LogType.FileUtil, CommonProtos.LogSubType.NoLogSubType, e);
        }
        return dir;
    }

    /**
     * Removes one trailing '/' or platform separator, e.g. "a/b/" becomes "a/b" and "a//" becomes
     * "a/".
     */
    public static String stripTrailingSeparator(String str) {
        if (str.endsWith(separator) || nonSlashSeparator && str.endsWith(separatorString)) {
            return str.substring(0, str.length() - 1);
        }
        return str;
    }

    /**
     * Instance hook so an event bus can deliver the shutdown event; all the work is static.
     */
    @Subscribe
    public void onShutdown(ClientAPIProtos.ShutdownEvent event) throws IOException {
        shutdown();
    }

    /**
     * Cancels every key and closes the service; nulling the fields lets a later getWatchService
     * build a new service and watcher thread.
     */
    public static void shutdown() throws IOException {
        synchronized (watchLock) {
            if (watchService != null) {
                stopWatchingAll();
                watchService.close();
                watchService = null;
                watcherThread = null;
            }
        }
    }

    /**
     * Iterates over a copy because stopWatching removes entries from watchKeys; the caller already
     * holds watchLock, which stopWatching takes again reentrantly.
     */
    private static void stopWatchingAll() {
        TreeMap<Path, WatchKey> copy = new TreeMap<>();
        copy.putAll(watchKeys);
        for (Path dir : copy.keySet()) {
            stopWatching(dir);
        }
        watchKeys = new TreeMap<>();
    }

    /**
     * Creates the service on first use; returns null when watching is disabled.
     */
    static WatchService getWatchService() {
        synchronized (watchLock) {
            initWatchService();
            return watchService;
        }
    }

    /**
     * Must run under watchLock. Modifiers are chosen before the service opens, an IOException
     * while opening becomes a RuntimeException, and the watcher thread is a daemon, so it never
     * keeps the JVM alive.
     */
    private static void initWatchService() {
        if (watchingEnabled && watchService == null) {
            if (platform.supportsRecursiveWatch()) {
                watchModifiers = new ExtendedWatchEventModifier[]{ExtendedWatchEventModifier.FILE_TREE};
            } else {
                watchModifiers = new ExtendedWatchEventModifier[0];
            }
            try {
                watchService = FileSystems.getDefault().newWatchService();
                watcherThread = new Thread(new FileSystemWatcherRunner());
                watcherThread.setDaemon(true);
                watcherThread.setName("FileWatcherThread");
                watcherThread.setPriority(Thread.MAX_PRIORITY);
                watcherThread.start();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static InputStream openBufferedStream(Path path) throws IOException {
        return new BufferedThrottlingInputStream(openStream(path), bufferSize);
    }

    /**
     * Blocks on the rate limiter before opening; the returned stream reads through a byte channel.
     */
    public static InputStream openStream(Path path) throws IOException {
        readRateLimiter.acquire();
        return Channels.newInputStream(Files.newByteChannel(path, openOptions));
    }

    /**
     * Probes by creating a randomly named file in dir; the finally block deletes it whether or not
     * creation succeeded.
     */
    public static boolean isWritable(Path dir) throws IOException {
        Path file = dir.resolve(UUID.randomUUID().toString());
        try {
            FileUtil.createFile(file);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            FileUtil.deleteFile(file);
        }
    }

    /**
     * The listing is fetched before removal so each of its entries can be invalidated afterwards;
     * the key is the normalized string, so relative and absolute forms of one directory reach the
     * same listing.
     */
    public static void invalidateEntry(Path file) {

        WeightedCache<String, List<FileEntry>> cache = getCache();
        if (cache == null) {
            return;
        }
        String key = toNormalizedString(file);
        List<FileEntry> entries = getCachedList(key, cache);
        cache.remove(key);
        if (entries != null) {
            for (FileEntry entry : entries) {
                entry.invalidate();
            }
        }

    }

    /**
     * Looks through wrappers, e.g. an ExecutionException around a RuntimeException around a
     * NoSuchFileException gives true.
     */
    public static boolean isNotFound(Throwable original) {
        Throwable cause = unwrapException(original);
        return cause instanceof NoSuchFileException || cause instanceof FileNotFoundException;
    }

    /**
     * Unwraps only RuntimeException and ExecutionException, stopping at one without a cause; an
     * IOException is never unwrapped.
     */
    private static Throwable unwrapException(Throwable original) {
        Throwable cause = original;
        while ((cause instanceof RuntimeException || cause instanceof ExecutionException) && cause.getCause() != null) {
            cause = cause.getCause();
        }
        return cause;
    }

    /**
     * AccessDeniedException always counts; another FileSystemException or a FileNotFoundException
     * counts only if the file still exists, e.g. a NoSuchFileException for a path that exists()
     * finds. The exists call may touch the disk.
     */
    public static boolean isAccessError(Throwable original, Path file) {
        Throwable cause = unwrapException(original);
        boolean fileNotFound = cause instanceof FileNotFoundException ? true : cause instanceof FileSystemException;
        return (cause instanceof AccessDeniedException) || (fileNotFound && exists(file));
    }

    public static void clearCache() {
        getCache().clear();
    }

    /**
     * Also discards the cached listing, which could go stale without a watch. Keys are stored
     * normalized, so only a normalized dir matches. Returns true only if a key was cancelled.
     * Cancelling a recursive key drops every cached listing, as those below dir go stale too.
     */
    static boolean stopWatching(Path dir) {
        if (watchingEnabled) {
            synchronized (watchLock) {
                invalidateEntry(dir);
                WatchKey key = watchKeys.remove(dir);
                if (key != null) {
                    key.cancel();
                    if (platform.supportsRecursiveWatch()) {
                        clearCache();
                    }
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    /**
     * With recursive watching a path counts as watched if it or any ancestor has a key, e.g.
     * /a/b/c when /a is registered. Otherwise only an exact key matches and the path isn't
     * normalized first, so it must already be in normalized form.
     */
    static boolean isWatched(Path path) {

        if (!watchingEnabled) {
            return false;
        }
        synchronized (watchLock) {
            if (platform.supportsRecursiveWatch()) {
                path = toNormalizedPath(path);

                while (path != null) {
                    if (watchKeys.containsKey(path)) {
                        return true;
                    }
                    path = path.getParent();
                }
                return false;
            } else {
                return watchKeys.containsKey(path);
            }
        }
    }

    /**
     * Undoes watchRecursive, and only under recursive watching: it drops the keys on dir and on
     * its parent, and each cancelled key clears the whole listing cache.
     */
    public static void unwatch(Path dir) {
        if (platform.supportsRecursiveWatch()) {
            stopWatching(dir);
            Path parent = dir.getParent();
            if (parent != null) {
                stopWatching(parent);
            }
        }
    }

    /**
     * Puts a recursive key on dir and a non-recursive key on its parent, which reports entries
     * created, deleted or modified directly in the parent, dir itself included. Does nothing
     * without recursive support; errors are logged.
     */
    public static void watchRecursive(Path dir) {
        if (platform.supportsRecursiveWatch()) {
            try {
                startWatching(dir);
                Path parent = dir.getParent();
                if (parent != null) {
                    registerWatch(parent, new ExtendedWatchEventModifier[0]);
                }
            } catch (Throwable e) {
                logger.warn("Failed to start watching path (recursive).", CommonProtos.LogType.FileUtil, CommonProtos.LogSubType.NoLogSubType, e);
            }
        }
    }

    /**
     * getWatchService runs first because it sets watchModifiers, which is read right after.
     */
    private static void startWatching(Path dir) {
        getWatchService();
        registerWatch(dir, watchModifiers);
    }

    /**
     * Registers at most one key per normalized path: an existing key is kept even if the modifiers
     * differ, so a parent first registered non-recursively stays that way. A missing path is
     * skipped and every error is logged rather than thrown.
     */
    private static void registerWatch(Path dir, ExtendedWatchEventModifier[] modifiers) {
        if (!watchingEnabled) {
            return;
        }
        try {
            Path normalizedPath = toNormalizedPath(dir);

            synchronized (watchLock) {
                WatchKey key = watchKeys.get(normalizedPath);
                // Existence is checked first, since registering a missing directory throws.
                if (key == null && exists(normalizedPath)) {
                    key = normalizedPath.register(getWatchService(), watchEventKinds, modifiers);
                    // Workaround for JDK bug 8029516
                    try {
                        if (platform.shouldPatchWatchKeys()) {
                            WatchKeyBufferCleaner.releaseBuffer(key);
                        }
                    } catch (Exception e) {
                        logger.error("Error while trying to patch bug 8029516", CommonProtos.LogType.FileUtil, e);
                    }
                    watchKeys.put(normalizedPath, key);
                }
            }

        } catch (Throwable e) {
            logger.warn("Failed to start watching path.", CommonProtos.LogType.FileUtil, CommonProtos.LogSubType.NoLogSubType, e);
        }
    }

    private static Path getAppTempDir() {
        return getTempDirectory().resolve("DC");
    }

    /**
     * The TempDirectory environment variable wins when set and non-empty; otherwise the
     * java.io.tmpdir property is used.
     */
    public static Path getTempDirectory() {
        String env = System.getenv("TempDirectory");
        if (StringUtils.isNullOrEmpty(env)) {
            env = System.getProperty("java.io.tmpdir");
        }
        return Paths.get(env);
    }

    public static Path getTempDir() {
        return tempDir;
    }

    /**
     * Maps null to the empty path so callers can resolve against it.
     */
    public static Path nonNullPath(Path dir) {
        return dir == null ? emptyPath : dir;
    }

    /**
     * Replaces platform separators with '/', e.g. C:\a\b becomes C:/a/b on Windows; null and empty
     * strings pass through, and on '/' platforms every string does.
     */
    public static String normalizeSeparators(String pathStr) {
        if (nonSlashSeparator) {
            if (Strings.isNullOrEmpty(pathStr)) {
                return pathStr;
            }
            return pathStr.replace(separatorChar, '/');
        }
        return pathStr;
    }

    /**
     * Form used for cache and watch keys: absolute, '/'-separated, without a trailing '/'. E.g. a
     * relative "logs" with working directory /app gives "/app/logs"; a null or empty path gives ""
     * without touching the file system.
     */
    public static String toNormalizedString(Path path) {
        if (isEmptyPath(path)) {
            return "";
        }
        String pathStr = normalizeSeparators(path.toAbsolutePath().toString());
        int length = pathStr.length();
        if (pathStr.charAt(length - 1) == '/') {
            pathStr = pathStr.substring(0, length - 1);
        }
        return pathStr;

    }

    /**
     * The same normalization returned as a Path; this is the form stored in watchKeys.
     */
    public static Path toNormalizedPath(Path path) {
        return Paths.get(toNormalizedString(path));
    }

    public static boolean isEmptyPath(Path path) {
        return path == null || path.toString().equals("");
    }

    /**
     * Only builds a unique path under the temp directory; nothing is created on disk.
     */
    public static Path createRandomTempPath() {
        UUID uuid = UUID.randomUUID();
        return tempDir.resolve(uuid.toString());
    }

    public static void ensureDirectory(Path dir) throws IOException {
        createDirectory(dir, true);
    }

    /**
     * DirectoryCreateTask runs under retryLock, so it never overlaps another creation task.
     */
    public static void createDirectory(Path dir, final boolean throwOnFailure) throws IOException {
        synchronized (retryLock) {
            final DirectoryCreateTask task = new DirectoryCreateTask(dir);
            retryExecutor.performOrIgnore(task, throwOnFailure);
        }
    }

    /**
     * CreateFileTask creates missing parents itself, re-entering retryLock through
     * ensureDirectory.
     */
    public static void createFile(Path file) throws IOException {
        synchronized (retryLock) {
            final CreateFileTask task = new CreateFileTask(file);
            retryExecutor.perform(task);
        }
    }

    /**
     * Drops the cached listing of the path's parent, if it has one, after something in it changed.
     */
    public static void invalidateParent(Path path) {
        Path parent = path.getParent();
        if (parent != null) {
            invalidateEntry(parent);
        }
    }

    /**
     * Always reads the disk and never stores the result in the listing cache.
     */
    public static List<FileEntry> listDirectory(Path path) throws IOException {
        FileCollector fileCollector = new FileCollector();
        readDirectoryEntries(path, fileCollector, true);
        return fileCollector.getFiles();
    }

    /**
     * May be served from the listing cache and may fill it, see walkDirectoryCached.
     */
    public static List<FileEntry> listDirectoryCached(Path dir) throws IOException {
        FileCollector fileCollector = new FileCollector();
        walkDirectory(dir, fileCollector, true);
        return fileCollector.getFiles();
    }

    public static void walkDirectory(Path dir, FileVisitorBase visitor, boolean collectEntries) throws IOException {
        String key = toNormalizedString(dir);
        walkDirectoryCached(dir, key, visitor, collectEntries);
    }

    /**
     * A cached listing is replayed to the visitor and the walk ends without I/O. Otherwise the
     * directory is read and, with watching on, the listing is kept only if the directory is
     * already watched or a per-directory watch can be started here.
     */
    public static void walkDirectoryCached(Path dir, String key, FileVisitorBase visitor, boolean collectEntries) throws IOException {

        if (watchingEnabled && collectEntries) {
            List<FileEntry> entries = getCachedList(key, getCache());
            if (entries != null) {
                // Passes collectEntries false, so no new list is built from the cached one.
                collectEntries(visitor, entries, new IdentityFunction(), false);
                return;
            }
        }
        // Listings are built only when watching is on; the result is null for oversized
        // directories, a terminated walk or a missing directory, and then nothing is cached.
        List<FileEntry> listing = readDirectoryEntries(dir, visitor, watchingEnabled);
        if (watchingEnabled && listing != null && collectEntries) {
            boolean active = isWatched(dir);
            // Under recursive watching no new key is started here, so only directories under an
            // already watched root get cached.
            if (!active && !platform.supportsRecursiveWatch()) {
                try {
                    startWatching(dir);
                    active = true;
                } catch (Exception e) {
                    active = false;
                }
            }
            if (active) {
                getCache().put(key, listing);
            }
        }
    }

    /**
     * Visits each entry, optionally gathering them. A missing directory returns null; if the error
     * text names the temp directory, the temp directory is recreated first.
     */
    private static List<FileEntry> readDirectoryEntries(Path dir, FileVisitorBase visitor, boolean collectEntries) throws IOException {
        try {
            DirectoryStream<Path> stream = openDirectoryStream(dir);
            Throwable primaryFailure = null;
            try {
                return collectEntries(visitor, stream, new FileEntryFunction(), collectEntries);
            } catch (Throwable listFailure) {
                primaryFailure = listFailure;
                throw listFailure;
            } finally {
                if (stream != null) {
                    if (primaryFailure != null) {
                        try {
                            stream.close();
                        } catch (Throwable closeFailure) {
                            primaryFailure.addSuppressed(closeFailure);
                        }
                    } else {
                        stream.close();
                    }
                }
            }
        } catch (java.nio.file.NoSuchFileException e) {
            recoverFromMissingTempDir(e);
            return null;
        }
    }

    /**
     * Uses cached attributes when findEntry has them, otherwise a FileEntry built from the bare
     * path.
     */
    public static boolean isDirectory(Path path) {
        return getEntry(path).isDirectory();
    }

    /**
     * Every entry is visited, but collecting stops for good once the list already holds more than
     * 1000, e.g. 1001 entries give a list and 1002 give null. Only TERMINATE ends the loop, also
     * giving null; any other result continues.
     */
    private static <T> List<FileEntry> collectEntries(FileVisitorBase visitor, Iterable<T> entries, Function<T, FileEntry> converter, boolean collectEntries) throws IOException {
        List<FileEntry> collect = new ArrayList<>();
        boolean carryOn = collectEntries;
        for (T elem : entries) {
            FileEntry entry = converter.apply(elem);
            if (carryOn && collectEntries) {
                if (collect.size() > 1000) {
                    carryOn = false;
                    collect = null;
                } else {
                    collect.add(entry);
                }
            }
            FileVisitResult visitResult = visitEntry(visitor, entry);
            if (visitResult == FileVisitResult.TERMINATE) {
                carryOn = false;
                collect = null;
                break;
            }

        }
        if (carryOn) {
            return ImmutableList.copyOf(collect);
        }
        return null;
    }

    /**
     * Directories go to preVisitDirectory and everything else to visitFile; an IOException from
     * either is handed to visitFileFailed, whose result is returned.
     */
    private static FileVisitResult visitEntry(FileVisitorBase visitor, FileEntry entry) throws IOException {
        FileVisitResult visitResult;
        try {
            if (entry.isDirectory()) {
                visitResult = visitor.preVisitDirectory(entry);
            } else {
                visitResult = visitor.visitFile(entry);
            }
        } catch (IOException e) {
            visitResult = visitor.visitFileFailed(e);
        }
        return visitResult;
    }

    private static WeightedCache<String, List<FileEntry>> getCache() {
        return pathCache;
    }

    /**
     * Null when watching is off or the lookup throws.
     */
    private static List<FileEntry> getCachedListing(Path path) {
        if (!watchingEnabled) {
            return null;
        }
        try {
            return getCachedList(toNormalizedString(path), getCache());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Any exception from the cache is treated as a miss.
     */
    private static List<FileEntry> getCachedList(String key, WeightedCache<String, List<FileEntry>> cache) {
        try {
            return cache.get(key);
        } catch (Exception e) {
            return null;
        }
    }

    public static DirectoryStream<Path> openDirectoryStream(Path path) throws IOException {
        return Files.newDirectoryStream(path, acceptAllFilter);
    }

    /**
     * Holder attributes are never present, so this reads from disk in a single attempt; any
     * failure is wrapped in a RuntimeException, which isNotFound and isAccessError look through.
     */
    public static BasicFileAttributes readAttributes(Path path) {

        BasicFileAttributes attributes = getAttributesFromHolder(path);
        if (attributes != null) {
            return attributes;
        }

        try {
            return attributesRetryer.execute(new AttributesReader(path));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Never returns null.
     */
    public static FileEntry getEntry(Path path) {
        FileEntry entry = findEntry(path);
        if (entry == null) {
            entry = new FileEntry(path);
        }
        return entry;
    }

    /**
     * With watching on, the path is looked up in its parent's cached listing. If that listing
     * exists but lacks the path it is treated as stale and dropped. Null, also for a path without
     * a parent or with watching off, leaves callers to check the disk.
     */
    public static FileEntry findEntry(Path path) {
        BasicFileAttributes attributes = getAttributesFromHolder(path);
        if (attributes != null) {
            return new FileEntry(path, attributes);
        }
        if (!watchingEnabled) {
            return null;
        }
        Path parent = path.getParent();
        if (parent == null) {
            return null;
        }
        List<FileEntry> listing = getCachedListing(parent);
        if (listing != null) {
            FileEntry entry = findInList(path, listing);
            if (entry != null) {
                return entry;
            }
            invalidateEntry(parent);
        }
        return null;
    }

    /**
     * Linear scan comparing the normalized path with each entry's getContent value; the first
     * match wins.
     */
    public static FileEntry findInList(Path path, List<FileEntry> listing) {
        String pathString = FileUtil.toNormalizedString(path);
        for (FileEntry e : listing) {
            if (StringUtils.areEqual(pathString, e.getContent())) {
                return e;
            }
        }
        return null;
    }

    /**
     * Attributes carried by the path object itself, read without I/O. Only the JDK's internal,
     * unexported Windows path type carries them, so there are none here and callers read the
     * attributes from disk.
     */
    public static BasicFileAttributes getAttributesFromHolder(Path path) {
        return null;
    }

    /**
     * Feeds the starting entry to a RecursiveVisitor: a file goes straight to visitor, and a
     * directory is walked down through every level below it.
     */
    public static void walkTree(Path startingDir, FileVisitorBase visitor, boolean visitRecursively) throws IOException {
        visitEntry(new RecursiveVisitor(visitor, visitRecursively), getEntry(startingDir));
    }

    /**
     * Runs FileDeleteTask with throwOnFailure false.
     */
    public static void deleteFile(Path file) throws IOException {
        final FileDeleteTask task = new FileDeleteTask(file);
        retryExecutor.performOrIgnore(task, false);
    }

    /**
     * Writes the decimal value and a newline, e.g. 42 becomes "42\n", which readLong reads back
     * through readFirstLine.
     */
    public static void writeLong(Path path, long toWrite) throws IOException {
        String strToWrite = String.valueOf(toWrite);
        writeString(path, strToWrite + "\n");
    }

    /**
     * Holding fileLock keeps readFirstLine from running during a write made here.
     */
    public static void writeString(Path path, String toWrite) throws IOException {
        synchronized (fileLock) {
            final TextFileWriteTask task = new TextFileWriteTask(path, toWrite);
            retryExecutor.perform(task);
        }
    }

    /**
     * Size hint: a cached entry's size; else, with mayChangeSize, the on-disk size plus an EOF
     * probe; else 16384. A failed size lookup returns null. E.g. an uncached 100-byte file with
     * mayChangeSize false fills 100 of 16384 bytes and returns a 100-byte copy.
     */
    public static byte[] readAllBytes(Path path, boolean throwOnFailure, boolean mayChangeSize) throws Exception {
        int expectedSize = 16384;
        boolean probeEof = false;
        FileEntry entry = findEntry(path);
        if (entry != null) {
            try {
                expectedSize = (int) entry.getSize();
            } catch (Exception e) {
                return null;
            }
        } else if (mayChangeSize) {
            try {
                expectedSize = (int) Files.size(path);
                probeEof = true;
            } catch (IOException e) {
                return null;
            }
        }
        // Builds a new retryer on each call, with the same settings as the shared one.
        return new RetryBuilder<byte[]>().setMaxAttempts(3).setRetryPolicy(new IgnorableExceptionFilter()).setBackoffBaseDelay(200L).build().executeOrIgnore(new ByteArrayReader(path, expectedSize, probeEof), throwOnFailure);
    }

    public static byte[] readBytes(Path file, boolean throwOnFailure) throws Exception {
        return FileUtil.readAllBytes(file, throwOnFailure, false);
    }

    /**
     * Null when the first line is missing or empty; an unparsable line, e.g. " 42", logs a warning
     * and also returns null.
     */
    public static Long readLong(Path path) {
        try {
            String strRead = readFirstLine(path);
            if (StringUtils.isNullOrEmpty(strRead)) {
                return null;
            }
            return Long.valueOf(strRead);
        } catch (Exception e) {
            logger.warn("Failed to read long from file.", CommonProtos.LogType.FileUtil, CommonProtos.LogSubType.Parse, PathLogFormatter.format(path));
            return null;
        }
    }

    /**
     * Reads every line in the default charset only to return the first. A missing file returns
     * null, after the temp directory is recreated if the error names it.
     */
    public static String readFirstLine(Path path) throws IOException {
        synchronized (fileLock) {
            try {
                List<String> lines = Files.readAllLines(path, Charset.defaultCharset());
                if (StringUtils.isEmpty(lines)) {
                    return null;
                }
                return lines.get(0);
            } catch (java.nio.file.NoSuchFileException e) {
                recoverFromMissingTempDir(e);
                return null;
            }
        }
    }

    /**
     * Matches by text: if the exception's string contains the temp directory path, the directory
     * is recreated and true is returned.
     */
    private static boolean recoverFromMissingTempDir(Throwable e) {
        String msg = e.toString();
        if (msg != null && StringUtils.contains(msg, getTempDir().toString())) {
            createTempDir();
            return true;
        }
        return false;
    }

    private static Path getXpFile() {
        return PlatformPaths.getDataDirectory().resolve("XP.txt");
    }

    public static Path getKeyStoreFile() {
        return PlatformPaths.getDataDirectory().resolve("keyStore.p12");
    }

    public static boolean keyStoreExists() {
        return FileUtil.exists(getKeyStoreFile());
    }

}
