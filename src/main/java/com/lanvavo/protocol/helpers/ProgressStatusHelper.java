/*
 * Builds ProgressStatus messages for backup and restore and keeps percentFinished and totalBytes
 * consistent with the file status. It also offers shared constant statuses and predicates over
 * statuses. The backup and restore builders pick a finished or in-progress status from the
 * percentage, and every builder and constant then goes through create, which validates and
 * normalises the values. Finished means within a one-in-a-billion tolerance of 1, and the same
 * test is used both to choose a status and to validate it.
 */
package com.lanvavo.protocol.helpers;

import com.lanvavo.protocol.ClientAPIProtos;
import com.lanvavo.protocol.CommonProtos;
import com.lanvavo.util.StringUtils;

import java.util.List;

public class ProgressStatusHelper {

  /**
   * Largest value an unfinished progress may report, so a value such as 0.99995, which is not
   * within tolerance of 1, is stored as 0.9999 rather than looking complete.
   */
  public static final double MAX_UNFINISHED_PERCENT = .9999;

  public static ClientAPIProtos.ProgressStatus create(
      double percentFinished,
      long totalBytes,
      ClientAPIProtos.FileStatus fileStatus,
      List<CommonProtos.FilePath> overridableExcluded) {

    // Values just above 1 are rejected even when isFinished would accept them; for example,
    // 1.0000000001 throws here.
    if (percentFinished > 1) {
      throw new RuntimeException("percentFinished cannot be >1");
    }
    if (Double.isNaN(percentFinished)) {
      throw new RuntimeException("percentFinished cannot be undefined!");
    }

    boolean finished = isFinished(percentFinished);
    if (fileStatus == ClientAPIProtos.FileStatus.Uploaded && !finished) {
      throw new RuntimeException("Cannot set progress to Uploaded unless progress is 100%!");
    }

    //Exactly 1 when finished, otherwise capped below 1:
    if (finished) {
      percentFinished = 1;
    } else if (percentFinished > MAX_UNFINISHED_PERCENT) {
      percentFinished = MAX_UNFINISHED_PERCENT;
    }

    //Fix things that doesn't make sense:
    if (!isExcluded(fileStatus) && fileStatus != ClientAPIProtos.FileStatus.NotReadable) {
      // Active statuses get at least 1 byte, so Uploading with 0 bytes is stored as 1, while
      // excluded, removed and not-readable statuses keep 0.
      totalBytes = Math.max(totalBytes, 1);
    }

    //Create
    ClientAPIProtos.ProgressStatus.Builder builder = ClientAPIProtos.ProgressStatus.newBuilder();
    builder.setPercentFinished(percentFinished);
    builder.setTotalBytes(totalBytes);
    builder.setStatus(fileStatus);
    if (overridableExcluded != null) {
      builder.addAllOverridableExcludedFilePaths(overridableExcluded);
    }
    return builder.build();
  }

  /**
   * Picks Restored when the percentage is within tolerance of 1, otherwise Restoring, and passes
   * no excluded paths.
   */
  public static ClientAPIProtos.ProgressStatus createRestoreProgress(double percentFinished, long totalBytes) {
    ClientAPIProtos.FileStatus status = ClientAPIProtos.FileStatus.Restoring;
    if (isFinished(percentFinished)) {
      status = ClientAPIProtos.FileStatus.Restored;
    }
    return create(percentFinished, totalBytes, status, null);
  }

  /**
   * Same choice for backups: 0.5 gives Uploading and 1.0 gives Uploaded.
   */
  public static ClientAPIProtos.ProgressStatus createBackupProgress(double percentFinished, long totalBytes, List<CommonProtos.FilePath> overridableExcluded) {
    ClientAPIProtos.FileStatus status = ClientAPIProtos.FileStatus.Uploading;
    if (isFinished(percentFinished)) {
      status = ClientAPIProtos.FileStatus.Uploaded;
    }
    return create(percentFinished, totalBytes, status, overridableExcluded);
  }

  public static ClientAPIProtos.ProgressStatus createFinishedRestore(long approximateSize) {
    return createRestoreProgress(1, approximateSize);
  }

  public static ClientAPIProtos.ProgressStatus createFinishedBackup(long totalBytes) {
    return createBackupProgress(1, totalBytes, null);
  }

  /**
   * A zero-byte backup returns the shared EMPTY_NOT_STARTED instance whatever percentage or
   * excluded paths are given.
   */
  public static ClientAPIProtos.ProgressStatus createNotStartedBackup(long totalBytes, double percentFinished, List<CommonProtos.FilePath> overridableExcluded) {
    if (totalBytes == 0) {
      return EMPTY_NOT_STARTED;
    }
    return createBackupProgress(percentFinished, totalBytes, overridableExcluded);
  }

  /**
   * Built once during class initialisation; EMPTY_NOT_STARTED and EMPTY_DIR have equal content, an
   * Uploading status at 0 percent whose total bytes create raises from 0 to 1.
   */
  public static final ClientAPIProtos.ProgressStatus EMPTY_NOT_STARTED = createBackupProgress(0, 0, null);
  public static final ClientAPIProtos.ProgressStatus EMPTY_DIR = createBackupProgress(0, 0, null);
  public static final ClientAPIProtos.ProgressStatus CALCULATION_NOT_FINISHED = create(0, 0, ClientAPIProtos.FileStatus.CalculationNotFinished, null);
  public static final ClientAPIProtos.ProgressStatus EXCLUDED = create(0, 0, ClientAPIProtos.FileStatus.Excluded, null);
  public static final ClientAPIProtos.ProgressStatus EXCLUDED_OVERRIDABLE = create(0, 0, ClientAPIProtos.FileStatus.ExcludedOverridable, null);
  public static final ClientAPIProtos.ProgressStatus NOT_READABLE = create(0, 0, ClientAPIProtos.FileStatus.NotReadable, null);
  public static final ClientAPIProtos.ProgressStatus REMOVED = create(0, 0, ClientAPIProtos.FileStatus.Removed, null);
  public static final ClientAPIProtos.ProgressStatus STARTING_RESTORE = create(0, 0, ClientAPIProtos.FileStatus.StartingRestore, null);
  public static final ClientAPIProtos.ProgressStatus DELETING = create(0, 0, ClientAPIProtos.FileStatus.Deleting, null);

  public final static double ASSUMED_MIN_BACKUP_PROGRESS = 0.0002;

  /**
   * Tolerance of 1e-9 around 1.0, so 0.9999999995 counts as finished while 0.9999 does not.
   */
  public static boolean isFinished(double backupProgressPercent) {
    return StringUtils.isAlmostEqual(backupProgressPercent, 1.0, 0.000000001);
  }

  public static boolean isFinished(ClientAPIProtos.ProgressStatusOrBuilder progressStatus) {
    return isFinished(progressStatus.getPercentFinished());
  }

  public static boolean progressIsUnknown(ClientAPIProtos.FileStatus status) {
    return (status == ClientAPIProtos.FileStatus.CalculationNotFinished || status == ClientAPIProtos.FileStatus.StartingRestore);
  }

  /**
   * Returns false when either side is null, even when both are. Otherwise status and byte count
   * must match exactly and percentages must agree within 0.00005; for example, 0.50003 against 0.5
   * matches.
   */
  public static boolean isAlmostEqual(final ClientAPIProtos.ProgressStatus progress1, final ClientAPIProtos.ProgressStatus progress2) {
    if (progress2 == null) {
      return false;
    }
    if (progress1 == null) {
      return false;
    }
    if (progress1.getStatus() != progress2.getStatus()) {
      return false;
    }
    if (progress1.getTotalBytes() != progress2.getTotalBytes()) {
      return false;
    }
    return StringUtils.isAlmostEqual(progress1.getPercentFinished(), progress2.getPercentFinished(), 0.00005);
  }

  /**
   * Only the two in-progress transfer statuses count as pending.
   */
  public static boolean isPending(ClientAPIProtos.FileStatus status) {
    return status == ClientAPIProtos.FileStatus.Restoring || status == ClientAPIProtos.FileStatus.Uploading;
  }

  /**
   * Removed is grouped with the two exclusion statuses, which also exempts it from the
   * minimum-byte rule in create.
   */
  public static boolean isExcluded(ClientAPIProtos.FileStatus status) {
    return status == ClientAPIProtos.FileStatus.Excluded || status == ClientAPIProtos.FileStatus.ExcludedOverridable || status == ClientAPIProtos.FileStatus.Removed;
  }

  /**
   * Strictly greater, so exactly 0.0002 returns false.
   */
  public static boolean isMoreThanMinAssumed(double backupProgressPercent) {
    return backupProgressPercent > ASSUMED_MIN_BACKUP_PROGRESS;
  }
}
