package com.lanvavo.util;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;

/**
 * Operating-system detection from the {@code os.name} system property, without loading native code.
 */
public final class PlatformLight {

    private static final String OS_NAME = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);

    /** Per-user folder where a macOS install keeps its writable application files. */
    public static final Path OSX_APPLICATION_WRITEABLE_PATH =
            Paths.get(System.getProperty("user.home", ""), "Library", "Application Support", "Stashbox");

    private PlatformLight() {
    }

    public static boolean isWindows() {
        return OS_NAME.startsWith("windows");
    }

    public static boolean isLinux() {
        return OS_NAME.startsWith("linux");
    }

    public static boolean isMacOSX() {
        return OS_NAME.startsWith("mac");
    }
}
