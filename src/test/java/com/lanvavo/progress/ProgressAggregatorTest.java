/*
 * Tests how ProgressAggregator folds per-file statuses into one overall status. It covers
 * weighting by file size, holding the result just below complete while a file has no size, and
 * letting an unfinished calculation override every other file.
 */
package com.lanvavo.progress;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.lanvavo.protocol.ClientAPIProtos.FileStatus;
import com.lanvavo.protocol.ClientAPIProtos.ProgressStatus;
import com.lanvavo.protocol.helpers.ProgressStatusHelper;
import org.junit.jupiter.api.Test;

class ProgressAggregatorTest {

    private static ProgressStatus status(FileStatus code, long bytes, double percent) {
        return ProgressStatus.newBuilder().setStatus(code).setTotalBytes(bytes).setPercentFinished(percent).build();
    }

    @Test
    void weighsEachFileByItsBytes() {
        ProgressAggregator aggregator = new ProgressAggregator();
        aggregator.addStatus(status(FileStatus.Uploaded, 100, 0.5), "/a");
        aggregator.addStatus(status(FileStatus.Uploaded, 300, 1.0), "/b");
        ProgressStatus progress = aggregator.getProgress(FileStatus.Uploading);
        // Weighted by bytes: (100 × 0.5 + 300 × 1.0) / 400 = 350 / 400 = 0.875, and the byte
        // totals add up to 400.
        assertEquals(0.875, progress.getPercentFinished(), 1e-9);
        assertEquals(400, progress.getTotalBytes());
    }

    @Test
    void pendingFileKeepsFinishedBytesBelowComplete() {
        ProgressAggregator aggregator = new ProgressAggregator();
        aggregator.addStatus(status(FileStatus.Uploaded, 100, 1.0), "/a");
        // This file claims 1.0 but is still Uploading with 0 bytes, so the result must stop at
        // 0.9999 instead of reaching 1.0.
        aggregator.addStatus(status(FileStatus.Uploading, 0, 1.0), "/b");
        assertEquals(0.9999, aggregator.getProgress(FileStatus.Uploading).getPercentFinished(), 1e-9);
    }

    @Test
    void unfinishedCalculationFixesTheResult() {
        ProgressAggregator aggregator = new ProgressAggregator();
        aggregator.addStatus(status(FileStatus.CalculationNotFinished, 10, 0), "/a");
        aggregator.addStatus(status(FileStatus.Uploaded, 100, 1.0), "/b");
        // assertSame: the shared constant itself must come back, even though another file is
        // already Uploaded.
        assertSame(ProgressStatusHelper.CALCULATION_NOT_FINISHED, aggregator.getProgress(FileStatus.Uploaded));
    }
}
