/*
 * Tests FilePathHelper. It covers joining two names with one separator, the shared empty path for
 * null or empty input, and the stored form and parent of a FilePath.
 */
package com.lanvavo.protocol.helpers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.lanvavo.protocol.CommonProtos.FilePath;
import java.nio.file.Paths;
import org.junit.jupiter.api.Test;

class FilePathHelperTest {

    @Test
    void resolveAddsOneSeparatorOnlyWhenNeitherSideHasIt() {
        assertEquals("a/b", FilePathHelper.resolve("a", "b"));
        assertEquals("a/b", FilePathHelper.resolve("a/", "b"));
        assertEquals("a/b", FilePathHelper.resolve("a", "/b"));
    }

    @Test
    void aNullDirectoryGivesTheNameAlone() {
        assertEquals("b", FilePathHelper.resolve(null, "b"));
    }

    @Test
    void nullAndEmptyShareOneEmptyPath() {
        FilePath empty = FilePathHelper.createAlreadyNormalized(null);
        // assertSame: null and "" must give one shared instance, not merely equal ones.
        assertSame(empty, FilePathHelper.createAlreadyNormalized(""));
        assertEquals("", empty.getPath());
    }

    @Test
    void pathsAreStoredAbsoluteWithoutTrailingSeparatorAndKnowTheirParent() {
        FilePath path = FilePathHelper.create(Paths.get("/x/y/"));
        // The trailing separator of /x/y/ is dropped in the stored form.
        assertEquals("/x/y", path.getPath());
        assertEquals("/x", FilePathHelper.getParent(path).getPath());
        // A single relative name has no parent, and the default instance itself is returned.
        assertSame(FilePath.getDefaultInstance(), FilePathHelper.getParent(FilePathHelper.createAlreadyNormalized("a")));
    }
}
