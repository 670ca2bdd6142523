/*
 * Checks StringUtils helpers against worked values. These cover case-insensitive matching,
 * jittered delays returned in nanoseconds, timed runs on a caller-supplied executor, size and
 * bit-rate formatting, and a byte encoding that round-trips.
 */
package com.lanvavo.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.junit.jupiter.api.Test;

class StringUtilsTest {

    @Test
    void containsIgnoresCase() {
        assertTrue(StringUtils.contains("io.netty: Channel Closed by peer", "channel closed"));
        assertFalse(StringUtils.contains(null, "channel closed"));
    }

    @Test
    void randomizedDelayIsInNanoseconds() {
        // An input of 1250 ms must come back as 1.0 to 1.5 seconds in nanoseconds, which is 1250
        // ms plus or minus 250 ms, or 20 percent.
        long nanos = StringUtils.randomizedNanos(1250L);
        assertTrue(nanos >= 1_000_000_000L && nanos <= 1_500_000_000L, String.valueOf(nanos));
    }

    @Test
    void runWithTimeoutTellsWhetherTheTaskFinishedInTime() {
        // One single-thread executor is shared by every call, so the later calls run after the
        // 2000 ms sleep has timed out. shutdownNow in the finally block interrupts whatever is
        // still running.
        ExecutorService reused = Executors.newSingleThreadExecutor();
        try {
            assertTrue(StringUtils.runWithTimeout(() -> { }, reused, 1000L, false));
            assertFalse(StringUtils.runWithTimeout(() -> StringUtils.sleep(2000L), reused, 50L, false));
            assertFalse(StringUtils.runWithTimeout(() -> {
                throw new IllegalStateException();
            }, reused, 1000L, false));
        } finally {
            reused.shutdownNow();
        }
    }

    @Test
    void sizesUseTheUnitOfTheReference() {
        // 1536 is 1.5 × 1024, so sizes use binary multiples. The second line's 512 MiB is shown as
        // 0.5 GB because the unit comes from the 1 GiB reference, while bits use decimal
        // multiples.
        assertEquals("1.5 KB", StringUtils.formatSize(1536));
        assertEquals("0.5 GB", StringUtils.formatSizeRelativeTo(512L << 20, 1L << 30));
        assertEquals("10.0 Mbit", StringUtils.formatBits(10_000_000L));
    }

    @Test
    void encodedBytesDecodeAgain() {
        // These bytes include 0, -1 and the maximum 127, so the round trip covers sign handling.
        // The file-system form writes two lowercase hex digits per byte, with -1 as "ff".
        byte[] bytes = {0, -1, 62, 63, 127};
        assertArrayEquals(bytes, StringUtils.decodeBytes(StringUtils.encodeBytes(bytes)));
        assertEquals("00ff3e3f7f", StringUtils.toFileSystemSafeString(bytes));
    }
}
