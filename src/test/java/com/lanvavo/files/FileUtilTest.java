/*
 * Exercises FileUtil against a JUnit temporary folder. It covers round-trips of long and string
 * values, deletion and reading a missing file, and a cached directory listing that must catch up
 * with files added later. It also checks FileEntry equality whether or not the size was loaded,
 * and the key-store location under an overridden platform root.
 */
package com.lanvavo.files;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvavo.filesystem.PlatformPaths;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileUtilTest {

    @TempDir
    Path dir;

    @Test
    void writesAndReadsBack() throws Exception {
        Path file = dir.resolve("sub/value.txt");
        // The parent folder sub does not exist yet when createFile is called.
        FileUtil.createFile(file);
        FileUtil.writeLong(file, 42L);
        assertEquals(42L, FileUtil.readLong(file));
        FileUtil.writeString(file, "héllo");
        // The string is compared as raw bytes, so the é must be written as UTF-8.
        assertArrayEquals("héllo".getBytes(StandardCharsets.UTF_8), FileUtil.readBytes(file, true));
        FileUtil.deleteFile(file);
        assertFalse(FileUtil.exists(file));
        // With false, reading the deleted file must give null rather than throw.
        assertNull(FileUtil.readBytes(file, false));
    }

    @Test
    void cachedListingFollowsChangesOnDisk() throws Exception {
        Files.createFile(dir.resolve("a"));
        List<FileEntry> first = FileUtil.listDirectoryCached(dir);
        assertEquals(1, first.size());
        Files.createFile(dir.resolve("b"));
        // The cached listing may refresh late, so it is polled every 50 ms for up to ten seconds
        // before two entries are required.
        long deadline = System.nanoTime() + 10_000_000_000L;
        List<FileEntry> listing = FileUtil.listDirectoryCached(dir);
        while (listing.size() != 2 && System.nanoTime() < deadline) {
            Thread.sleep(50);
            listing = FileUtil.listDirectoryCached(dir);
        }
        assertEquals(2, listing.size());
    }

    @Test
    void aLoadedEntryEqualsAnUnloadedEntryOfTheSameFile() throws Exception {
        Path file = Files.createFile(dir.resolve("a"));
        FileEntry loaded = new FileEntry(file);
        // getSize loads the size into this entry; equality with a fresh entry must not depend on
        // that.
        loaded.getSize();
        assertEquals(loaded, new FileEntry(file));
    }

    @Test
    void keyStoreLivesInTheDataDirectory() throws Exception {
        // overridePath is a shared static, so the old value is saved here and restored in finally
        // for the tests that follow.
        Path saved = PlatformPaths.overridePath;
        PlatformPaths.overridePath = dir;
        try {
            assertEquals(dir.resolve("data").resolve("keyStore.p12"), FileUtil.getKeyStoreFile());
            assertFalse(FileUtil.keyStoreExists());
            FileUtil.createFile(FileUtil.getKeyStoreFile());
            assertTrue(FileUtil.keyStoreExists());
            // deleteCertificateFiles must remove the key store created just above.
            FileUtil.deleteCertificateFiles();
            assertFalse(FileUtil.keyStoreExists());
        } finally {
            PlatformPaths.overridePath = saved;
        }
    }
}
