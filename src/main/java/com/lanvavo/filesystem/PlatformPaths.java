/*
 * Base for per-OS path settings: the application directory with its config and data folders,
 * recommended backup folders, local-store checks and exclusion rules. One instance per process
 * comes from PlatformHolder, chosen in createPlatform by operating system. getAppPath resolves an
 * override, the working directory or the platform root, and only on the first call tries to open
 * up and check write access. Subclasses answer the platform questions through the abstract methods
 * and add their own rules with addRule.
 */
package com.lanvavo.filesystem;

import launcher.DesktopLauncher;
import com.lanvavo.files.FileUtil;
import com.lanvavo.logging.PathLogFormatter;
import com.lanvavo.protocol.CommonProtos.LogSubType;
import com.lanvavo.protocol.CommonProtos.LogType;
import com.lanvavo.protocol.CommonProtos.Severity;
import com.lanvavo.util.ApplicationInfo;
import com.lanvavo.util.PlatformLight;
import com.lanvavo.version.SystemExiter;
import org.bridj.Platform;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public abstract class PlatformPaths {
    /**
     * Both switches are read on every getAppPath call, and overridePath wins over useWorkingDir.
     */
    public static boolean useWorkingDir = false;
    public static Path overridePath = null;

    public abstract Path getRootPath();

    /**
     * Set after the first writability attempt, whether it succeeded or failed, so later calls skip
     * it.
     */
    private static volatile boolean initialized;

    public static Path getAppPath() {
        Path dir;
        if (overridePath != null) {
            dir = overridePath;
        } else {
            if (useWorkingDir) {
                dir = Paths.get("./").toAbsolutePath();
            } else {
                dir = getInstance().getRootPath().toAbsolutePath();
            }
        }

        // Only the directory from the first call is checked; a later call with a different
        // override gets its directory back unchecked.
        ensureWritable(dir);

        return dir;
    }

    private static final Object initLock = new Object();

    private static void ensureWritable(Path dir) {
        synchronized (initLock) {
            if (!initialized) {
                try {
                    File dirFile = dir.toFile();
                    // The false arguments grant the permission to all users, not just the owner;
                    // their boolean results are ignored, and verifyWritable logs if the directory
                    // is still not writable.
                    dirFile.setWritable(true, false);
                    dirFile.setReadable(true, false);
                    verifyWritable(dir);
                } catch (Throwable e) {
                    // Failures are only logged; getAppPath still returns the directory.
                    log.error("Failed to make path writable", Severity.Severity3, PathLogFormatter.format(dir), e);
                } finally {
                    initialized = true;
                }
            }
        }
    }

    private static void verifyWritable(Path dir) {
        try {
            if (!FileUtil.isWritable(dir)) {
                log.error("Application path dir is not writable.", LogType.BackgroundServiceStarter, LogSubType.Start, PathLogFormatter.format(dir));
            }
        } catch (Throwable t) {
            log.error("Failed to check application path writability.", LogType.BackgroundServiceStarter, LogSubType.Start, Severity.Severity6, t);
        }
    }

    public Path getConfigFile() {
        // For example, app path /opt/app gives /opt/app/config/config.xml.
        return PlatformPaths.getConfigDir().resolve("config.xml");
    }

    public abstract boolean requiresElevation();

    private volatile Set<Path> recommendedPaths = null;
    private final Object pathsLock = new Object();

    /**
     * Computed once per instance under pathsLock; an empty result after an error is cached as
     * well.
     */
    public Set<Path> getRecommendedPaths() {
        synchronized (pathsLock) {
            if (recommendedPaths == null) {
                recommendedPaths = findRecommendedPaths();
            }
            return recommendedPaths;
        }
    }

    private Set<Path> findRecommendedPaths() {
        try {
            Set<Path> backupCandidates = collectBackupCandidates();
            Set<Path> realBackupCandidates = new HashSet<>();
            for (Path backupCandidate : backupCandidates) {
                try {
                    Path normalizedCandidate = FileUtil.toNormalizedPath(backupCandidate);
                    // Only existing candidates are kept, each resolved to its real path, so two
                    // names for the same folder collapse into one set entry.
                    if (FileUtil.exists(normalizedCandidate)) {
                        // A candidate that vanishes between the existence check and toRealPath
                        // throws NoSuchFileException and is skipped without logging; other errors
                        // are logged and the loop goes on.
                        realBackupCandidates.add(normalizedCandidate.toRealPath());
                    }
                } catch (NoSuchFileException ignored) {
                } catch (Exception e) {
                    log.warn("Error while checking recommended backup path existence.", LogType.UI, e);
                }
            }
            return realBackupCandidates;
        } catch (Exception e) {
            log.error("Error while trying to get recommended backup paths.", LogType.UI, e);
            return new HashSet<>(0);
        }
    }

    protected Set<Path> collectBackupCandidates() {
        Set<Path> backupCandidates = new HashSet<>();
        try {
            // A failure here is logged, and the platform's extra paths are still added.
            Path userHome = this.getUserHome();
            backupCandidates.add(userHome.resolve("My Documents"));
            backupCandidates.add(userHome.resolve("Documents"));
            backupCandidates.add(userHome.resolve("Pictures"));
        } catch (Exception e) {
            log.error("Error while add backup path candidates from the user's home dir.", LogType.UI, e);
        }
        backupCandidates.addAll(getExtraBackupPaths());
        return backupCandidates;
    }

    protected abstract Collection<? extends Path> getExtraBackupPaths();

    public abstract void onCancelled();

    public void cancelUninstall() {
        try {
            // A launch failure is logged and the cancel still completes: the platform hook runs,
            // then the process exits with status 1602.
            DesktopLauncher.getInstance().launch("LanvavoDesktop");
        } catch (Exception e) {
            log.error("Failed to launch LanvavoDesktop after cancelling uninstall.", LogType.UI, PathLogFormatter.format(ApplicationInfo.describe()), e);
        }
        onCancelled();
        SystemExiter.exit(1602);
    }

    public abstract boolean usesOsAccountStore();

    public static PlatformPaths getInstance() {
        return PlatformHolder.platform;
    }

    /**
     * Resolves to config under the application path, and through getAppPath can trigger the
     * one-time writability step.
     */
    public static Path getConfigDir() {
        return getAppPath().resolve("config");
    }

    /** Where the client and the background service keep their shared data, such as the key store. */
    public static Path getDataDirectory() {
        return getAppPath().resolve("data");
    }

    static PlatformPaths createPlatform() {
        // The checks run in order, so Windows wins if more than one test matched; any other OS
        // makes the holder's initialization fail.
        if (PlatformLight.isWindows()) {
            return new WindowsPlatformPaths();
        } else if (PlatformLight.isLinux()) {
            return new LinuxPlatformPaths();
        } else if (PlatformLight.isMacOSX()) {
            return new MacOSPlatformPaths();
        } else {
            throw new RuntimeException("Unknown platform");
        }
    }

    /**
     * exclusionRules is a field initializer, so it exists before this body runs even though it is
     * declared further down.
     */
    protected PlatformPaths() {
        addRule(exclusionRules, "Contains:/LanvavoSharedSpace/");
        addRule(exclusionRules, "Contains:/Temp/DC/");
        addRule(exclusionRules, "Contains:/Lanvavo/databases/");
        addRule(exclusionRules, "Contains:/iPhoto Library/iPod Photo Cache/");
        addRule(exclusionRules, "Contains:/Music/Subscription/");
        addRule(exclusionRules, "Contains:/Google/Chrome/");
        addRule(exclusionRules, "Contains:/Mozilla/Firefox/");
    }

    protected abstract boolean isLocalStore(FileStore store);

    static final Logger log = LoggerFactory.getLogger(PlatformPaths.class);

    /**
     * Any exception from the platform test counts as not local, after it is logged.
     */
    public boolean checkLocalStore(FileStore store) {
        boolean isLocal;
        try {
            isLocal = isLocalStore(store);
        } catch (Exception e) {
            log.error("Error while checking if drive is local.", LogType.FileUtil, e);
            isLocal = false;
        }

        return isLocal;
    }

    public boolean isLocalPath(Path path) {
        boolean isLocal;
        try {
            // Looking up the store can fail too, for example for a path that does not exist, and
            // that also yields false.
            isLocal = checkLocalStore(Files.getFileStore(path));
        } catch (Exception e) {
            log.error("Error while checking if drive is local.", LogType.FileUtil, e);
            isLocal = false;
        }

        return isLocal;
    }

    /** True where one watch covers a whole tree (ExtendedWatchEventModifier.FILE_TREE works). */
    public abstract boolean supportsRecursiveWatch();

    public abstract boolean excludedByDefault();

    public abstract boolean isExcludedAttributes(Path path, BasicFileAttributes attributes);

    public abstract boolean supportsWatch();

    /**
     * Whether watch keys need the workaround for JDK bug 8029516. The bug is fixed from Java 9 on,
     * and this client runs on a newer Java, so never.
     */
    public boolean shouldPatchWatchKeys() {
        return false;
    }

    private final PathRules exclusionRules = new PathRules();

    public void addRule(PathRules rules, String rule) {
        // Surrounding spaces go first; then the prefix is cut by its length, 9 for Contains: and
        // 11 for StartsWith:, so Contains:/Temp/DC/ becomes /Temp/DC/.
        rule = rule.trim();
        if (rule.startsWith("Contains:")) {
            rules.addContainsRule(expandRule(rule.substring(9)));
        } else if (rule.startsWith("StartsWith:")) {
            rules.addStartsWithRule(expandRule(rule.substring(11)));
        } else {
            // Any rule with neither prefix is treated as a regular expression.
            rules.addPattern(compilePattern(rule));
        }
    }

    /**
     * Hook for subclasses to rewrite rule text; here the rule comes back unchanged.
     */
    public String expandRule(String rule) {
        return rule;
    }

    private static Pattern compilePattern(String regExp) {
        // Matching is case-insensitive on Windows only.
        if (Platform.isWindows()) {
            return Pattern.compile(regExp, Pattern.CASE_INSENSITIVE);
        } else {
            return Pattern.compile(regExp);
        }
    }

    public Path getUserHome() {
        // Taken from the user.home system property and made absolute.
        return Paths.get(System.getProperty("user.home")).toAbsolutePath();
    }

    /**
     * For example, home /home/u gives /home/u/Lanvavo.
     */
    public Path getLanvavoDir() {
        return this.getUserHome().resolve("Lanvavo");
    }

    public abstract boolean allowsSymlinks();

    public abstract Path canonicalize(Path link);
}
