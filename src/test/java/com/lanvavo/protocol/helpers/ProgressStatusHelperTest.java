package com.lanvavo.protocol.helpers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvavo.protocol.ClientAPIProtos.FileStatus;
import com.lanvavo.protocol.ClientAPIProtos.ProgressStatus;
import org.junit.jupiter.api.Test;

class ProgressStatusHelperTest {

    @Test
    void rejectsImpossibleProgress() {
        assertThrows(RuntimeException.class, () -> ProgressStatusHelper.create(1.01, 10, FileStatus.Uploading, null));
        assertThrows(RuntimeException.class, () -> ProgressStatusHelper.create(Double.NaN, 10, FileStatus.Uploading, null));
        assertThrows(RuntimeException.class, () -> ProgressStatusHelper.create(0.5, 10, FileStatus.Uploaded, null));
    }

    @Test
    void finishedSnapsToOneAndUnfinishedNeverReachesIt() {
        ProgressStatus done = ProgressStatusHelper.create(0.9999999995, 10, FileStatus.Uploaded, null);
        assertEquals(1.0, done.getPercentFinished());
        assertEquals(ProgressStatusHelper.MAX_UNFINISHED_PERCENT,
                ProgressStatusHelper.create(0.99995, 10, FileStatus.Uploading, null).getPercentFinished());
    }

    @Test
    void onlyExcludedAndUnreadableItemsKeepAnEmptySize() {
        assertEquals(1, ProgressStatusHelper.create(0, 0, FileStatus.Uploading, null).getTotalBytes());
        assertEquals(0, ProgressStatusHelper.create(0, 0, FileStatus.Excluded, null).getTotalBytes());
        assertEquals(0, ProgressStatusHelper.NOT_READABLE.getTotalBytes());
    }

    @Test
    void backupAndRestoreProgressTakeTheirStatusFromCompletion() {
        assertEquals(FileStatus.Uploaded, ProgressStatusHelper.createBackupProgress(1, 5, null).getStatus());
        assertEquals(FileStatus.Uploading, ProgressStatusHelper.createBackupProgress(0.3, 5, null).getStatus());
        assertEquals(FileStatus.Restored, ProgressStatusHelper.createRestoreProgress(1, 5).getStatus());
        assertEquals(FileStatus.Restoring, ProgressStatusHelper.createRestoreProgress(0.3, 5).getStatus());
    }

    @Test
    void almostEqualToleratesSmallPercentDifferencesOnly() {
        ProgressStatus a = ProgressStatusHelper.createBackupProgress(0.5, 5, null);
        assertTrue(ProgressStatusHelper.isAlmostEqual(a, ProgressStatusHelper.createBackupProgress(0.50004, 5, null)));
        assertFalse(ProgressStatusHelper.isAlmostEqual(a, ProgressStatusHelper.createBackupProgress(0.5001, 5, null)));
        assertFalse(ProgressStatusHelper.isAlmostEqual(a, ProgressStatusHelper.createBackupProgress(0.5, 6, null)));
        assertFalse(ProgressStatusHelper.isAlmostEqual(a, null));
    }
}
