/*
 * Checks platform path rules. On Linux, the recommended folders are the existing ones under the
 * user's home folder. On macOS, /System/Library is excluded but /SystemX/Library is not, so the
 * exclusion is not a plain string-prefix match.
 */
package com.lanvavo.filesystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlatformPathsTest {

    @TempDir
    Path home;

    @Test
    void recommendsTheExistingUserFolders() throws Exception {
        Path documents = Files.createDirectory(home.resolve("Documents"));
        Path pictures = Files.createDirectory(home.resolve("Pictures"));
        String saved = System.getProperty("user.home");
        // user.home is a JVM-wide property, so it points at the temporary folder only inside try
        // and is restored in finally.
        System.setProperty("user.home", home.toString());
        try {
            Set<Path> recommended = new LinuxPlatformPaths().getRecommendedPaths();
            // Exactly the two folders created here are expected, compared as real paths in case
            // the temporary folder sits behind a symbolic link.
            assertEquals(Set.of(documents.toRealPath(), pictures.toRealPath()), recommended);
        } finally {
            System.setProperty("user.home", saved);
        }
    }

    @Test
    void systemFolderIsExcludedOnMacOs() {
        MacOSPlatformPaths paths = new MacOSPlatformPaths();
        assertTrue(paths.isExcludedAttributes(Paths.get("/System/Library"), null));
        assertFalse(paths.isExcludedAttributes(Paths.get("/SystemX/Library"), null));
    }
}
