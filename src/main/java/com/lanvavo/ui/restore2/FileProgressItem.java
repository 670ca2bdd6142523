/*
 * Tracks one path's transfer progress for a table row and turns it into a label, status text, icon
 * and smoothed percentage. Subclasses supply computeProgress, whose result updateProgress passes
 * to applyProgress; applyProgress shifts the reported status into previousProgress and adds the
 * interval between accepted changes to speedTracker. getEstimatedProgress interpolates between
 * previousProgress and progress over a delay derived from that average, and its output becomes the
 * next baseline when it lags behind the reported value. statusLock guards these progress fields
 * and iconLock guards the lazy icon.
 */
package com.lanvavo.ui.restore2;

import com.lanvavo.files.FileUtil;
import com.lanvavo.math.Interpolator;
import com.lanvavo.protocol.ClientAPIProtos;
import com.lanvavo.protocol.CommonProtos;
import com.lanvavo.protocol.helpers.FilePathHelper;
import com.lanvavo.protocol.helpers.ProgressStatusHelper;
import com.lanvavo.ui.Images;
import com.lanvavo.ui.MovingAverage;
import com.lanvavo.ui.backend.BackendClient;
import com.lanvavo.ui.platform.DesktopPlatform;
import com.lanvavo.ui.status.StatusDisplay;
import com.lanvavo.ui.support.PlatformFactory;
import com.lanvavo.util.StallDetector;
import com.lanvavo.util.StringUtils;
import com.google.common.io.Files;

import java.nio.file.Path;

import org.eclipse.swt.graphics.Image;

public abstract class FileProgressItem {
   /**
    * Shared by all items; getBaseName asks it whether file extensions are hidden.
    */
   protected static final DesktopPlatform platform = PlatformFactory.getPlatform();
   private final CommonProtos.FilePath filePath;
   private final FileKind kind;
   protected final BackendClient app;
   private final StatusDisplay softwareState;

   /**
    * Filled on first use and never reset, which is valid because filePath and kind are final.
    */
   private String cachedName;
   private Path cachedPath;

   /**
    * The latest accepted status; it is volatile because getSizeText, isExcluded and others read it
    * without taking statusLock.
    */
   protected volatile ClientAPIProtos.ProgressStatus progress = ProgressStatusHelper.CALCULATION_NOT_FINISHED;
   /**
    * The baseline that interpolation starts from, which is either the prior reported status or the
    * last estimate shown.
    */
   protected volatile ClientAPIProtos.ProgressStatus previousProgress = progress;
   /**
    * The System.nanoTime stamp of the last accepted change, or -1 before any change.
    */
   protected long lastProgressTime = -1;
   protected long previousProgressTime = -1;
   /**
    * Stays at -1 until getEstimatedProgress first interpolates, which keeps applyProgress from
    * using a stale estimate.
    */
   private long lastEstimateTime = -1;
   /**
    * Stays at -1 until one interval has been measured; isProgressAdvancing needs it to be at least
    * 0.
    */
   private long lastDelay = -1;


   private Image icon;
   private Object iconLock = new Object();
   private Object statusLock = new Object();
   /**
    * The last interpolated value; applyProgress may adopt it as the next baseline.
    */
   private ClientAPIProtos.ProgressStatus estimatedProgress = ProgressStatusHelper.CALCULATION_NOT_FINISHED;
   private final MovingAverage speedTracker = new MovingAverage(); // measured in milliseconds

   /**
    * True while the shown estimate is ahead of the real value or while fewer than five UI timings
    * exist.
    */
   public boolean isAnimating() {
      return isEstimateAhead() || isRecentlyUpdated();
   }

   /**
    * Counts only unfinished items whose percentage exceeds the helper's assumed minimum.
    */
   private boolean hasMeaningfulProgress() {
      return !isComplete() && ProgressStatusHelper.isMoreThanMinAssumed(progress.getPercentFinished());
   }

   // an item counts as recently updated until five timings have been recorded
   public boolean isRecentlyUpdated() {
      return timeTracker.count() < 5;
   }

   private final StallDetector stallDetector = new StallDetector(4);

   /**
    * Not ready within 1000 units of elapsedSince after the last change. Without meaningful
    * progress, readiness depends only on the stall detector.
    */
   public boolean isEstimateReady() {
      if (StringUtils.elapsedSince(lastProgressTime) < 1000) {
         return false;
      }

      if (!hasMeaningfulProgress()) {
         return stallDetector.isStalled();
      }

      return true;
   }

   private final MovingAverage timeTracker = new MovingAverage();

   public void recordTiming(long timeToProcessUi) {
      timeTracker.add(timeToProcessUi);
   }

   /**
    * The moving average is rounded to whole units; recordTiming feeds it and isRecentlyUpdated
    * counts it.
    */
   public long getAverageTiming() {
      return Math.round(timeTracker.average());
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) {
         return true;
      }
      // The exact class must match, so an UploadedFileItem never equals another subclass with the
      // same path.
      if (o == null || getClass() != o.getClass()) {
         return false;
      }
      FileProgressItem that = (FileProgressItem) o;
      if (!filePath.equals(that.filePath)) {
         return false;
      }
      return true;

   }

   @Override
   public int hashCode() {
      return filePath.hashCode();
   }

   public FileProgressItem(CommonProtos.FilePath filePath, FileKind kind, BackendClient app, StatusDisplay softwareState) {
      this.filePath = filePath;
      this.kind = kind;
      this.app = app;
      this.softwareState = softwareState;
      // The initial status goes through the same path as later updates, so the timing fields are
      // set the same way.
      applyProgress(progress);
   }

   public Image getIcon() {
      // The icon is created once under iconLock, so concurrent callers share a single Image.
      synchronized (iconLock) {
         if (icon == null) {
            icon = createIcon();
         }
         return icon;
      }
   }

   private Image createIcon() {
      switch (getKind()) {
         case FILE:
            return Images.getPathIcon(getPath());
         case DIRECTORY:
            return Images.getFolderIcon(getPath());
         case NODE:
            return Images.getComputerIcon();
      }

      return null;
   }

   public String getName() {
      return getBaseName();
   }

   /**
    * Two spaces separate the name from the size, for example "photo.jpg  (2 MB)"; the parentheses
    * are dropped when no size text exists.
    */
   public String getLabel() {
      String baseName = getBaseName();

      String sizeText = getSizeText();
      if (!StringUtils.isEmpty(sizeText)) {
         return baseName + "  (" + sizeText + ")";
      }
      return baseName;
   }

   private String getBaseName() {
      String result = cachedName;
      if (result == null) {
         Path baseName = getPath().getFileName();
         // When the final path element is empty, as with a root, the whole path is used.
         if (FileUtil.isEmptyPath(baseName)) {
            baseName = getPath();
         }
         String name = FileUtil.stripTrailingSeparator(baseName.toString());
         // Extensions are stripped only for files, and only when the result is not empty, so
         // ".bashrc" stays whole because Guava returns "" for it.
         if (isFile() && platform.hideFileExtensionsInUI()) {
            String nameWithoutExtension = Files.getNameWithoutExtension(name);
            if (!StringUtils.isEmpty(nameWithoutExtension)) {
               name = nameWithoutExtension;
            }
         }
         result = name;
         result = result.trim();
         this.cachedName = result;
      }
      return result;
   }

   public Path getPath() {
      if (cachedPath == null) {
         // Converted once from the protocol path, with FileUtil guarding against a null result.
         cachedPath = FileUtil.nonNullPath(FilePathHelper.toPath(getFilePath()));
      }
      return cachedPath;
   }

   public CommonProtos.FilePath getFilePath() {
      return filePath;
   }

   public String getSizeText() {
      // Statuses with no meaningful byte count show no size.
      switch (progress.getStatus()) {
         case StartingRestore:
            return "";
         case CalculationNotFinished:
            return "";
         case Excluded:
         case ExcludedOverridable:
            return "";
         case NotReadable:
            return "";
         case Removed:
         case Deleting:
            return "";
      }
      long totalBytes = progress.getTotalBytes();
      // Totals of 0 or 1 byte are also hidden.
      if (totalBytes <= 1) {
         return "";
      }
      return StringUtils.formatBytes(totalBytes);
   }

   public String getStatusText() {
      // These checks run in order, so exclusion or removal wins over paused, connection or
      // percentage text.
      if (isExcluded()) {
         return "Excluded";
      }
      if (isRemoved()) {
         return "Removed";
      }
      if (isPaused()) {
         return "Paused";
      }
      if (isResuming()) {
         return "Calculating...";
      }
      if (isInternetDown()) {
         return "Not connected";
      }
      if (isComplete()) {
         return "100%";
      }
      switch (progress.getStatus()) {
         case CalculationNotFinished:
            return "Calculating...";
         case StartingRestore:
            return "Starting...";
         case NotReadable:
            return "Unreadable";
         case Deleting:
            return "Deleting...";
         case Uploaded:
         case Restored:
            return "100%";
      }

      // Only pending statuses that are not caught above reach the percentage, which is taken from
      // the smoothed estimate rather than the raw value.
      synchronized (statusLock) {
         return StringUtils.formatPercent(getEstimatedProgress().getPercentFinished());
      }
   }

   private final Object updateLock = new Object();

   public ClientAPIProtos.ProgressStatus updateProgress(long currentTimeMillis) {
      // updateLock keeps each fetch-and-apply pair together, so two updates cannot apply out of
      // order.
      synchronized (updateLock) {
         ClientAPIProtos.ProgressStatus result = computeProgress(currentTimeMillis);
         applyProgress(result);
         return result;
      }
   }

   public ClientAPIProtos.ProgressStatus getEstimatedProgress() {
      synchronized (statusLock) {
         ClientAPIProtos.ProgressStatus result = this.progress;
         // Without interpolation, the raw status is returned and estimatedProgress is left
         // unchanged.
         if (!shouldInterpolate()) {
            return result;
         }

         double previousEstimate = previousProgress.getPercentFinished();
         double nextEstimate = progress.getPercentFinished();
         long delay = Math.round(speedTracker.average());
         final double timeDilationFactor = 1.5;
         final double gStandardUnitsOfTimeConversionFactor = 100d;
         final long maxDelay = 120_000; // 2 minutes
         final long minDelay = 4_000; // 4 seconds
         // The average interval is stretched by 1.5 and the step size adds time, then the result
         // is clamped to 4 to 120 seconds. Example: a 10000 ms average and a step from 0.2 to 0.3
         // give 15000 + 10000 = 25000 ms.
         long estimatedDelay = StringUtils.clamp(Math.round(delay * timeDilationFactor + gStandardUnitsOfTimeConversionFactor * (nextEstimate - previousEstimate) * 1000.0), minDelay, maxDelay);
         // Elapsed time is capped at the delay, so the interpolation never runs past nextEstimate.
         long timeSinceUpdate = StringUtils.clamp(StringUtils.elapsedSince(lastProgressTime), 1, estimatedDelay);
         double animatedPercent = Interpolator.interpolate(timeSinceUpdate, previousEstimate, nextEstimate, estimatedDelay);
         final double maxPercentToAdvAfterFinishing = 1;
         // The estimate never drops below the previous value or exceeds 1, so the shown progress
         // never moves backwards.
         animatedPercent = StringUtils.clamp(animatedPercent, previousEstimate, maxPercentToAdvAfterFinishing);
         // This stamp lets applyProgress treat the estimate as a valid baseline.
         lastEstimateTime = System.nanoTime();
         result = ProgressStatusHelper.create(animatedPercent, progress.getTotalBytes(), progress.getStatus(),
                 progress.getOverridableExcludedFilePathsList());
         estimatedProgress = result;
         return result;
      }
   }

   /**
    * Skips near-duplicate updates within 30 seconds of the baseline; otherwise it rotates progress
    * into previousProgress and records the interval.
    */
   public void applyProgress(ClientAPIProtos.ProgressStatus newProgress) {
      synchronized (statusLock) {
         ClientAPIProtos.ProgressStatus visibleProgress = progress;
         long visibleProgressTime = lastProgressTime;

         // When the shown estimate is below the reported value, the estimate becomes the baseline,
         // so the next animation continues from what the user saw instead of jumping.
         if (!ProgressStatusHelper.progressIsUnknown(estimatedProgress.getStatus()) && lastEstimateTime > 0 && estimatedProgress.getPercentFinished() < visibleProgress.getPercentFinished()) {
            visibleProgress = estimatedProgress;
            visibleProgressTime = lastEstimateTime;
         }

         long now = System.nanoTime();

         long millisSinceLastUpdate = StringUtils.nanosToMillis(now - visibleProgressTime);
         final int halfMinute = 30_000;
         // A near-equal status is ignored for up to 30 seconds. After that it is accepted so that
         // the timing keeps refreshing.
         if (ProgressStatusHelper.isAlmostEqual(newProgress, visibleProgress) && millisSinceLastUpdate <= halfMinute) {
            return;
         }

         previousProgress = visibleProgress;
         progress = newProgress;
         previousProgressTime = visibleProgressTime;

         // The first accepted change has no earlier stamp, so no interval is recorded for it.
         if (previousProgressTime > 0) {
            lastDelay = millisSinceLastUpdate;
            speedTracker.add(millisSinceLastUpdate);
         }

         lastProgressTime = now;
      }
   }

   /**
    * Animates only when both statuses are known and pending and the percentage is rising. A
    * finished item under 1 MiB, for example 500 KiB, snaps straight to its value.
    */
   private boolean shouldInterpolate() {
      final long minimumRecentUploadSizeToAnimate = 1_048_576; // 1 MiB
      if (ProgressStatusHelper.progressIsUnknown(progress.getStatus()) || ProgressStatusHelper.progressIsUnknown(previousProgress.getStatus())) {
         return false;
      }
      if (ProgressStatusHelper.isFinished(progress) && progress.getTotalBytes() < minimumRecentUploadSizeToAnimate) {
         return false;
      }

      if (ProgressStatusHelper.isPending(progress.getStatus()) && ProgressStatusHelper.isPending(previousProgress.getStatus())) {
         if (!isProgressAdvancing()) {
            return false;
         }
      } else {
         return false;
      }

      return true;
   }

   /**
    * Requires at least one measured interval as well as a higher percentage than the baseline.
    */
   public boolean isProgressAdvancing() {
      return lastDelay >= 0 && progress.getPercentFinished() > previousProgress.getPercentFinished();
   }

   private boolean isEstimateAhead() {
      return estimatedProgress.getPercentFinished() > progress.getPercentFinished();
   }

   private boolean isPaused() {
      return softwareState.isPaused();
   }

   /**
    * Also counts as complete whenever the status display reports ready, whatever this item's own
    * status is.
    */
   public boolean isComplete() {
      return isTransferred() || isSoftwareBlocked();
   }

   public boolean isRemoved() {
      return progress.getStatus() == ClientAPIProtos.FileStatus.Removed;
   }

   private boolean isResuming() {
      return softwareState.getStatus() == ClientAPIProtos.SoftwareStatus.Resuming;
   }

   private boolean isSoftwareBlocked() {
      return softwareState.isReady();
   }

   private boolean isInternetDown() {
      return softwareState.getStatus() == ClientAPIProtos.SoftwareStatus.InternetError;
   }

   public boolean isFile() {
      return getKind() == FileKind.FILE;
   }

   public boolean isDirectory() {
      return getKind() == FileKind.DIRECTORY;
   }

   public boolean isExcluded() {
      return progress.getStatus() == ClientAPIProtos.FileStatus.Excluded;
   }

   public FileKind getKind() {
      return kind;
   }

   protected abstract boolean isTransferred();

   protected abstract ClientAPIProtos.ProgressStatus computeProgress(long currentTimeMillis);
}
