package com.lanvavo.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Facts about the running client: its version, its environment and the JVM crashes it left. */
public final class ApplicationInfo {

    /** Version reported when the classes are not running from a built jar. */
    static final String UNPACKAGED_VERSION = "development";

    private ApplicationInfo() {
    }

    /** Implementation-Version from the manifest of the jar that holds c. */
    public static String getVersion(Class<?> c) {
        Package p = c.getPackage();
        String version = p != null ? p.getImplementationVersion() : null;
        return version != null ? version : UNPACKAGED_VERSION;
    }

    /** One line naming the client version, the operating system and the Java runtime. */
    public static String describe() {
        return "Stashbox " + getVersion(ApplicationInfo.class)
                + " on " + System.getProperty("os.name") + " " + System.getProperty("os.version")
                + " (" + System.getProperty("os.arch") + "), Java " + System.getProperty("java.version");
    }

    /**
     * The JVM crash logs (hs_err_pid*.log) in the working and temp directories, newest first, at
     * most max, each as {event name, summary}. With remove, each log is deleted once read so it
     * is reported only once.
     */
    public static Iterable<String[]> getCrashReports(boolean remove, int max) {
        List<Path> logs = new ArrayList<>();
        for (String dir : new String[]{System.getProperty("user.dir"), System.getProperty("java.io.tmpdir")}) {
            if (dir == null) {
                continue;
            }
            try (DirectoryStream<Path> stream = Files.newDirectoryStream(Paths.get(dir), "hs_err_pid*.log")) {
                for (Path log : stream) {
                    logs.add(log);
                }
            } catch (IOException e) {
                // an unreadable directory has no reports to give
            }
        }
        logs.sort(Comparator.comparing(ApplicationInfo::modified).reversed());
        List<String[]> reports = new ArrayList<>();
        for (Path log : logs) {
            if (reports.size() >= max) {
                break;
            }
            try {
                reports.add(new String[]{"Java crash", summarize(Files.readAllLines(log, StandardCharsets.ISO_8859_1))});
                if (remove) {
                    Files.deleteIfExists(log);
                }
            } catch (IOException e) {
                // a log that vanished or cannot be read is skipped
            }
        }
        return reports;
    }

    private static FileTime modified(Path path) {
        try {
            return Files.getLastModifiedTime(path);
        } catch (IOException e) {
            return FileTime.fromMillis(0);
        }
    }

    /** The comment lines at the head of a crash log, which name the error and the frame. */
    private static String summarize(List<String> lines) {
        StringBuilder sb = new StringBuilder();
        for (String line : lines) {
            if (!line.startsWith("#")) {
                if (sb.length() > 0) {
                    break;
                }
                continue;
            }
            String text = line.substring(1).trim();
            if (!text.isEmpty()) {
                sb.append(text).append('\n');
            }
        }
        return sb.toString().trim();
    }
}
