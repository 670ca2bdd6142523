package com.lanvavo.util;

import java.nio.file.Path;
import java.util.Base64;
import java.util.Collection;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers used across the client: null-safe string tests, number clamping, elapsed-time
 * arithmetic on {@link System#nanoTime()} values, human-readable sizes, sleeping and timed runs.
 */
public final class StringUtils {

    private static final String[] SIZE_UNITS = {"bytes", "KB", "MB", "GB", "TB", "PB", "EB"};
    private static final String[] BIT_UNITS = {"bit", "kbit", "Mbit", "Gbit", "Tbit", "Pbit", "Ebit"};
    private static final Pattern ENV_VARIABLE = Pattern.compile("%([^%]+)%");
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /** Preferences key under which the e-mail of the last log-in is kept. */
    static final String STORED_EMAIL_KEY = "email";

    private StringUtils() {
    }

    /** Start-up hook, run first in main; nothing needs preparing before the display exists. */
    public static void initUtils() {
    }

    /** Start-up hook, run once logging is bridged; nothing needs preparing there either. */
    public static void postInit() {
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNullOrEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isEmpty(String s) {
        return isNullOrEmpty(s);
    }

    public static boolean isEmpty(Collection<?> c) {
        return isNullOrEmpty(c);
    }

    /** True when s is null, empty or only whitespace. */
    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static boolean isNullOrBlank(String s) {
        return isBlank(s);
    }

    /** Case-insensitive, null-safe substring test. */
    public static boolean contains(String s, String part) {
        if (s == null || part == null) {
            return false;
        }
        return s.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT));
    }

    public static boolean containsText(String s, String part) {
        return contains(s, part);
    }

    /** Null-safe equals. */
    public static boolean areEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** True when both paths name the same location once made absolute and normalised. */
    public static boolean pathsEqual(Path a, Path b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a.toAbsolutePath().normalize().equals(b.toAbsolutePath().normalize());
    }

    /**
     * Shortens s to at most max characters with "...". With keepEnd the end of the text is kept
     * (for paths, where the last part tells most), else the start.
     */
    public static String abbreviate(String s, int max, boolean keepEnd) {
        if (s == null || s.length() <= max) {
            return s;
        }
        if (max <= 3) {
            return s.substring(0, Math.max(max, 0));
        }
        if (keepEnd) {
            return "..." + s.substring(s.length() - (max - 3));
        }
        return s.substring(0, max - 3) + "...";
    }

    /** Cuts s to at most max characters; with ellipsis the cut is marked with "...". */
    public static String truncate(String s, int max, boolean ellipsis) {
        if (s == null || s.length() <= max) {
            return s;
        }
        if (ellipsis) {
            return abbreviate(s, max, false);
        }
        return s.substring(0, Math.max(max, 0));
    }

    /** Replaces every %NAME% by the environment variable NAME; unknown names stay as written. */
    public static String expand(String s) {
        if (s == null) {
            return null;
        }
        Matcher matcher = ENV_VARIABLE.matcher(s);
        StringBuilder sb = new StringBuilder();
        while (matcher.find()) {
            String value = System.getenv(matcher.group(1));
            matcher.appendReplacement(sb, Matcher.quoteReplacement(value != null ? value : matcher.group()));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    /** Size in binary units, e.g. 1536 gives "1.5 KB". */
    public static String formatSize(long bytes) {
        return formatSizeRelativeTo(bytes, bytes);
    }

    /** Formats value in the unit that suits reference, so "used" and "total" read alike. */
    public static String formatSizeRelativeTo(long value, long reference) {
        int unit = unitIndex(Math.abs(reference), 1024);
        if (unit == 0) {
            return value + " " + SIZE_UNITS[0];
        }
        return String.format(Locale.ROOT, "%.1f %s", value / Math.pow(1024, unit), SIZE_UNITS[unit]);
    }

    public static String formatBytes(long bytes) {
        return formatSize(bytes);
    }

    /** Bits in decimal units, e.g. 10000000 gives "10.0 Mbit". */
    public static String formatBits(long bits) {
        int unit = unitIndex(Math.abs(bits), 1000);
        if (unit == 0) {
            return bits + " " + BIT_UNITS[0];
        }
        return String.format(Locale.ROOT, "%.1f %s", bits / Math.pow(1000, unit), BIT_UNITS[unit]);
    }

    /** A fraction 0..1 as a whole percent, e.g. 0.456 gives "45%". */
    public static String formatPercent(double fraction) {
        return (int) Math.floor(clamp(fraction, 0.0, 1.0) * 100) + "%";
    }

    private static int unitIndex(long value, int base) {
        int unit = 0;
        while (value >= base && unit < SIZE_UNITS.length - 1) {
            value /= base;
            unit++;
        }
        return unit;
    }

    public static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    public static long clamp(long value, long min, long max) {
        return Math.max(min, Math.min(max, value));
    }

    public static long clampLong(long value, long min, long max) {
        return clamp(value, min, max);
    }

    public static boolean isAlmostEqual(double a, double b, double epsilon) {
        return Math.abs(a - b) <= epsilon;
    }

    public static boolean nearlyEquals(double a, double b, double epsilon) {
        return isAlmostEqual(a, b, epsilon);
    }

    public static long millisToNanos(long ms) {
        return TimeUnit.MILLISECONDS.toNanos(ms);
    }

    public static long nanosToMillis(long nanos) {
        return TimeUnit.NANOSECONDS.toMillis(nanos);
    }

    /** Milliseconds elapsed since a {@link System#nanoTime()} value. */
    public static long millisSince(long nanoStart) {
        return nanosToMillis(System.nanoTime() - nanoStart);
    }

    public static long elapsedSince(long nanoStart) {
        return millisSince(nanoStart);
    }

    public static long elapsedMillis(long nanoStart) {
        return millisSince(nanoStart);
    }

    public static long elapsedMillisSince(long nanoStart) {
        return millisSince(nanoStart);
    }

    /** A delay of about ms milliseconds (±20%, at random), returned in nanoseconds. */
    public static long randomizedNanos(long ms) {
        return millisToNanos(Math.round(ms * randomBetween(ThreadLocalRandom.current(), 0.8, 1.2)));
    }

    public static double randomBetween(Random random, double min, double max) {
        return min + random.nextDouble() * (max - min);
    }

    /** a - b. */
    public static long subtract(long a, long b) {
        return a - b;
    }

    /** Worker threads for the shared pool: the processor count, at least 1. */
    public static int getThreadCount() {
        return Math.max(1, Runtime.getRuntime().availableProcessors());
    }

    /** Sleeps ms milliseconds; an interrupt ends the sleep early and is kept on the thread. */
    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void sleepMs(long ms) {
        sleep(ms);
    }

    public static void sleepQuietly(long ms) {
        sleep(ms);
    }

    /** Runs task on executor and shuts the executor down afterwards. */
    public static boolean runWithTimeout(Runnable task, ExecutorService executor, long timeoutMs) {
        return runWithTimeout(task, executor, timeoutMs, true);
    }

    /**
     * Runs task on executor and waits at most timeoutMs. Returns true only when the task finished
     * in time without throwing; a late task is cancelled.
     */
    public static boolean runWithTimeout(Runnable task, ExecutorService executor, long timeoutMs,
            boolean shutdownExecutor) {
        Future<?> future = null;
        try {
            future = executor.submit(task);
            future.get(timeoutMs, TimeUnit.MILLISECONDS);
            return true;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        } catch (Exception e) {
            return false;
        } finally {
            if (future != null) {
                future.cancel(true);
            }
            if (shutdownExecutor) {
                executor.shutdownNow();
            }
        }
    }

    /** URL-safe Base64 without padding. */
    public static String encodeBytes(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    /** Reverse of {@link #encodeBytes(byte[])}. */
    public static byte[] decodeBytes(String s) {
        return Base64.getUrlDecoder().decode(s);
    }

    /** Lower-case hex, safe as a file name on case-insensitive file systems. */
    public static String toFileSystemSafeString(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[i * 2] = HEX[(bytes[i] >> 4) & 0xf];
            out[i * 2 + 1] = HEX[bytes[i] & 0xf];
        }
        return new String(out);
    }

    /** The e-mail address kept from the last log-in on this account, or "" when there is none. */
    public static String getStoredEmail() {
        try {
            return Preferences.userNodeForPackage(StringUtils.class).get(STORED_EMAIL_KEY, "");
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** Keeps the e-mail address of a log-in or account creation that succeeded. */
    public static void storeEmail(String email) {
        Preferences.userNodeForPackage(StringUtils.class).put(STORED_EMAIL_KEY, email);
    }
}
