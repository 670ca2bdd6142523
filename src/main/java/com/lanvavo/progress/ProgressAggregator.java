/*
 * Combines the progress of many files into one status: the caller passes each file's status to
 * addStatus, then reads the result with getProgress. Progress is a byte-weighted average, the
 * excluded and not-pending flags are ANDed over all files, and overridable excluded paths are
 * gathered for backup progress. A calculation-not-finished or starting-restore status overrides
 * the rest; there is no reset, so each aggregation needs a new instance.
 */
package com.lanvavo.progress;

import static com.lanvavo.protocol.helpers.ProgressStatusHelper.CALCULATION_NOT_FINISHED;
import static com.lanvavo.protocol.helpers.ProgressStatusHelper.EMPTY_NOT_STARTED;
import static com.lanvavo.protocol.helpers.ProgressStatusHelper.EXCLUDED;
import static com.lanvavo.protocol.helpers.ProgressStatusHelper.MAX_UNFINISHED_PERCENT;
import static com.lanvavo.protocol.helpers.ProgressStatusHelper.STARTING_RESTORE;
import static com.lanvavo.protocol.helpers.ProgressStatusHelper.create;
import static com.lanvavo.protocol.helpers.ProgressStatusHelper.createBackupProgress;
import static com.lanvavo.protocol.helpers.ProgressStatusHelper.createRestoreProgress;
import static com.lanvavo.protocol.helpers.ProgressStatusHelper.isExcluded;
import static com.lanvavo.protocol.helpers.ProgressStatusHelper.isFinished;
import static com.lanvavo.protocol.helpers.ProgressStatusHelper.isPending;

import com.lanvavo.protocol.ClientAPIProtos.FileStatus;
import com.lanvavo.protocol.ClientAPIProtos.ProgressStatus;
import com.lanvavo.protocol.CommonProtos.FilePath;
import com.lanvavo.protocol.helpers.FilePathHelper;

import java.util.ArrayList;
import java.util.List;

public class ProgressAggregator {

  /**
   * Null until the first status that is not predetermined; then true only while every such status
   * was excluded.
   */
  private Boolean allExcluded = null;
  private double progressSum = 0;
  private long totalBytes = 0;
  /**
   * Set by the same first status as allExcluded, so it is non-null whenever getProgress gets past
   * its empty-total check.
   */
  private Boolean allNotPending;
  private ProgressStatus fixedStatus = null;
  private List<FilePath> overridableExcludedPaths = null;

  /***
   * Add the status to the aggregate
   * @return null if the result is not predetermined, otherwise a predetermined progress status
   */
  public ProgressStatus addStatus(ProgressStatus status, String filePath) {
    FileStatus statusCode = status.getStatus();

    //Handle predetermined statuses
    if (statusCode == FileStatus.CalculationNotFinished) {
      // Returns at once without adding this file's bytes; a later predetermined status replaces
      // this one.
      return setFixedStatus(CALCULATION_NOT_FINISHED);
    }
    if (statusCode == FileStatus.StartingRestore) {
      return setFixedStatus(STARTING_RESTORE);
    }

    //Handle normal data
    long bytes = status.getTotalBytes();
    // For example, 100 bytes at 50 and 300 bytes at 100 give (5000 + 30000) / 400 = 87.5 in
    // getProgress.
    double bytesComplete = bytes * status.getPercentFinished();
    progressSum += bytesComplete;
    totalBytes += bytes;

    //Handle exclusions
    boolean isExcluded = isExcluded(statusCode);
    if (allExcluded == null) {
      allExcluded = isExcluded;
    } else {
      allExcluded = allExcluded & isExcluded;
    }
    //Add to exclusion list if necessary
    if (isExcluded && statusCode == FileStatus.ExcludedOverridable) {
      ensureOverridablePathsList();
      overridableExcludedPaths.add(FilePathHelper.create(filePath));
    }
    // A status may carry further overridable paths of its own, whether or not it is excluded
    // itself.
    if (status.getOverridableExcludedFilePathsCount() > 0) {
      ensureOverridablePathsList();
      overridableExcludedPaths.addAll(status.getOverridableExcludedFilePathsList());
    }

    //Handle pending
    boolean shouldNotBePending = !isPending(status.getStatus());
    if (allNotPending == null) {
      allNotPending = shouldNotBePending;
    } else {
      allNotPending = allNotPending & shouldNotBePending;
    }

    return null;
  }

  private void ensureOverridablePathsList() {
    if (overridableExcludedPaths == null) {
      overridableExcludedPaths = new ArrayList<>();
    }
  }

  private ProgressStatus setFixedStatus(ProgressStatus status) {
    fixedStatus = status;
    return status;
  }

  public ProgressStatus getProgress(FileStatus defaultStatus) {
    if (fixedStatus != null) {
      return fixedStatus;
    } else if (allExcluded != null && allExcluded) {
      return EXCLUDED;
    } else if (totalBytes == 0) {
      // Reached when not every file is excluded but all of them hold zero bytes, which also avoids
      // dividing by zero.
      return EMPTY_NOT_STARTED;
    }

    double percentFinished = progressSum / totalBytes;

    // While any file is still pending, a total that counts as finished is held at the highest
    // unfinished value.
    if (!allNotPending && isFinished(percentFinished)) {
      percentFinished = MAX_UNFINISHED_PERCENT;
    }

    // Restore progress is built without the overridable excluded paths.
    if (defaultStatus == FileStatus.Restoring) {
      return createRestoreProgress(percentFinished, totalBytes);
    }

    if (defaultStatus == FileStatus.Uploading) {
      return createBackupProgress(percentFinished, totalBytes, overridableExcludedPaths);
    }

    return create(percentFinished, totalBytes, defaultStatus, overridableExcludedPaths);
  }


}
