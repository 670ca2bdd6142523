/*
 * Shows a running job's status text, status icon and an estimate of the time left, built from
 * progress and software-status updates. updateStatus turns each pair of percentFinished readings
 * into a per-millisecond rate sample in a RateTracker, smooths an estimate from those samples and
 * writes the resulting message into the StatusDisplay model. refresh copies the model's text,
 * image and tooltip onto the labels, rotates through queued file paths and reschedules itself.
 * Changes to the action bar are posted as tasks through UiUtils.runAsync. Subclasses supply the
 * display update, finish handling, bar and button state, item name and help state.
 */
package com.lanvavo.ui.tables;

import com.lanvavo.logging.PathLogFormatter;
import com.lanvavo.protocol.ClientAPIProtos;
import com.lanvavo.protocol.CommonProtos;
import com.lanvavo.protocol.helpers.ProgressStatusHelper;
import com.lanvavo.protocol.helpers.SoftwareStatusHelper;
import com.lanvavo.ui.RateTracker;
import com.lanvavo.ui.UiUtils;
import com.lanvavo.ui.backend.BackendClient;
import com.lanvavo.ui.backup.BackupProgressPanel;
import com.lanvavo.ui.status.StatusDisplay;
import com.lanvavo.ui.widgets.ColoredLabel;
import com.lanvavo.util.StringUtils;
import com.google.common.eventbus.EventBus;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import org.ocpsoft.prettytime.Duration;
import org.ocpsoft.prettytime.PrettyTime;
import org.ocpsoft.prettytime.units.JustNow;
import org.slf4j.LoggerFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;

public abstract class AbstractProgressPanel extends PanelComposite {

  protected final BackendClient backendClient;

  protected final StatusDisplay statusModel;

  private final ColoredLabel statusLabel;

  private final ColoredLabel statusIcon;

  final BackupProgressPanel actionBar;

  private final ProgressTable owner;

  protected AbstractProgressPanel(
      ProgressTable owner,
      BackendClient backendClient,
      StatusDisplay model,
      EventBus eventBus,
      boolean canStart,
      boolean canStop) {
    super(owner);
    this.backendClient = backendClient;
    this.owner = owner;
    // The cast requires the layout installed by the superclass to be a GridLayout. The three
    // columns hold the status icon, the status label and the help link.
    GridLayout layout = (GridLayout) this.getLayout();
    layout.numColumns = 3;
    this.setLayout(layout);
    GridData layoutData = new GridData();
    layoutData.grabExcessHorizontalSpace = true;
    layoutData.horizontalSpan = 3;
    layoutData.horizontalAlignment = GridData.FILL;
    this.setLayoutData(layoutData);

    this.actionBar =
        new BackupProgressPanel(this, backendClient, eventBus, canStart, canStop);

    this.statusIcon = new ColoredLabel(this, SWT.NONE);
    this.statusIcon.setLayoutData(
        new GridData(SWT.LEFT, SWT.CENTER, false, true, 1, 1));

    this.statusLabel = new ColoredLabel(this, SWT.NONE);
    this.statusLabel.setLayoutData(
        new GridData(
            SWT.FILL, SWT.CENTER, true, false, 1, 2));

    GridData helpLayoutData =
        (GridData) UiUtils.createLinkLabel(this, "Help", createHelpListener(), 1, SWT.RIGHT).getLayoutData();
    helpLayoutData.horizontalAlignment = SWT.RIGHT;
    helpLayoutData.verticalAlignment = SWT.CENTER;

    statusModel = model;

    // reset() calls the abstract updateDisplay, so that override runs here before any subclass
    // constructor body has run. refresh(true) starts the self-rescheduling refresh loop.
    reset();
    refresh(true);
    // Without the just-now unit, approximateDuration always picks a real unit such as minutes or
    // hours.
    this.timeFormatter.removeUnit(JustNow.class);
    this.setBackground(UiUtils.getDefaultColor());
  }

  public StatusDisplay getStatusModel() {
    return statusModel;
  }

  private SelectionAdapter createHelpListener() {
    return new HelpSelectionListener(this);
  }

  public void onStopped() {
    // The bar is reset only if it has not reached its completed state.
    if (!this.actionBar.isCompleted()) {
      UiUtils.runAsync(new ResetActionBarTask(this));
    }
  }

  public boolean isActionHidden() {
    return this.actionBar.isExcluded();
  }

  /**
   * Progress reaches the action bar only while statusModel.isRunning() is true.
   */
  void updateProgress(double percentDone) {
    if (statusModel.isRunning()) {
      this.actionBar.setProgress(percentDone);
    }
  }

  /**
   * Clears the rate history before showing the paused state. As with the other action-bar
   * methods, a task is posted only when the bar's state differs.
   */
  protected void showPausedState() {
    reset();
    if (!this.actionBar.isShowingPausedState()) {
      UiUtils.runAsync(new ShowPausedBarTask(this));
    }
  }

  protected void showRunningState() {
    // A task is posted only when the bar is still showing the paused state.
    if (this.actionBar.isShowingPausedState()) {
      UiUtils.runAsync(new ShowRunningBarTask(this));
    }
  }

  public void refresh(boolean rescheduleIfNeeded) {
    try {
      if (this.isDisposed()) {
        return;
      }
      // The tooltip is updated even while the panel is hidden, but the text, the icon and the path
      // rotation are updated only while it is visible.
      this.setToolTip(statusModel.getDetailText());
      if (this.isVisible()) {
        String textToShow = this.nextPathToShow();
        String currentText = statusModel.getStatusText(textToShow);
        if (!this.statusLabel.getText().equals(currentText)) {
          this.statusLabel.setText(currentText);
          // The parent is laid out again only when the text changed, because new text can change
          // the label's width.
          this.getParent().layout(true);
        }
        Image currentImage = this.statusIcon.getImage();
        Image nextImage = statusModel.getImage();
        // equals is called on the model's image, so getImage must not return null here.
        if (!nextImage.equals(currentImage)) {
          this.statusIcon.setImage(nextImage);
        }
      }
    } finally {
      // Reschedules from finally on every path but the disposed return, including exceptions:
      // 1000 ms, or 2000 ms while visible. A disposed panel is never shown again.
      if (rescheduleIfNeeded && !this.isDisposed()) {
        int baseMs = 1000;
        if (this.isVisible()) {
          baseMs *= 2;
        }
        UiUtils.runAsyncAfter(baseMs, new RefreshAndRescheduleTask(this));
      }
    }
  }

  /**
   * Starts empty, so the first tooltip that differs from the empty string is applied to both
   * widgets.
   */
  private String lastToolTip = "";

  private void setToolTip(String toolTip) {
    if (!this.lastToolTip.equals(toolTip)) {
      this.lastToolTip = toolTip;
      this.statusLabel.setToolTipText(toolTip);
      this.statusIcon.setToolTipText(toolTip);
    }
  }

  /**
   * A value of -1 here or in lastPercent means there is no baseline reading; hasNoProgress tests
   * for this, and clearTiming restores it.
   */
  private long lastUpdateNanos = -1;

  double lastPercent = -1;

  /**
   * Set by markPending. recordStatus consumes it, posting one ApplyProgressTask and clearing the
   * flag.
   */
  private boolean pendingRefresh = false;

  private final PrettyTime timeFormatter = new PrettyTime(new Date(0), new Locale("en"));

  /**
   * The cases are checked in this order: model ready, missing or unknown progress, finished,
   * starting restore, no baseline, then a rate update. Each of the first five cases returns early.
   * The method is synchronized together with reset, which it calls.
   */
  public synchronized void updateStatus(ClientAPIProtos.ProgressStatus progressStatus) {
    if (this.statusModel.isReady()) {
      this.reset();
      return;
    }
    ClientAPIProtos.FileStatus backupStatus =
        progressStatus == null ? null : progressStatus.getStatus();

    if (progressStatus == null || ProgressStatusHelper.progressIsUnknown(backupStatus)) {
      this.reset();
      this.showStarting();
      return;
    }

    if (ProgressStatusHelper.isFinished(progressStatus.getPercentFinished())) {
      this.onFinished();
      this.onStopped();
      return;
    }

    if (backupStatus == ClientAPIProtos.FileStatus.StartingRestore) {
      this.showMessage("Starting " + getItemName() + "...", "", false);
      this.showStarting();
      return;
    }

    double currentPercentFinished = progressStatus.getPercentFinished();
    long currentTotalBytes = progressStatus.getTotalBytes();
    // The first reading becomes the baseline only when it is above the assumed minimum. Otherwise
    // no baseline is set and the next call lands here again.
    if (this.hasNoProgress()) {
      if (ProgressStatusHelper.isMoreThanMinAssumed(currentPercentFinished)) {
        this.recordStatus(progressStatus);
      }
      this.updateDisplay();
      return;
    }
    this.updateProgress(currentPercentFinished);
    long timeSinceLastUpdate = StringUtils.millisSince(this.lastUpdateNanos);
    double percentDelta =
        currentPercentFinished - this.lastPercent;
    // A falling percentage moves the baseline back to the new reading. Percentages are fractions
    // of 1, so only a drop of more than 0.01 also clears the rate history: 0.50 to 0.495 keeps the
    // samples, while 0.50 to 0.48 clears them.
    if (percentDelta < 0) {
      this.recordStatus(progressStatus);
      if (percentDelta < -0.01) {
        this.reset();
      }
      return;
    }
    double averagePercentFinishedPerMs =
        percentPerMs(timeSinceLastUpdate, percentDelta);
    // A zero rate is still sampled after more than 20 s, so a stall pulls the average down. No
    // sample is taken once the gap reaches 10 minutes. For example, a rise of 0.01 over 2000 ms
    // gives a sample of 5e-6 per ms.
    if ((averagePercentFinishedPerMs > 0 || timeSinceLastUpdate > 20000)
        && timeSinceLastUpdate < 600000) {
      this.recordRate(averagePercentFinishedPerMs, currentTotalBytes);
    }
    // The baseline advances only on positive progress. Small increments therefore build up over
    // several calls until they add up to a measurable rate.
    if (averagePercentFinishedPerMs > 0) {
      this.recordStatus(progressStatus);
    }

    // An estimate is shown only from the fourth sample on; until then updateDisplay runs instead.
    if (this.rateTracker.getSampleCount() > 3) {
      double percentRemaining =
          (1 - currentPercentFinished);
      double percentFinishedAdjusted =
          this.smoothPercent(currentPercentFinished);
      // Remaining fraction divided by the average rate, scaled by the smoothed percentage. At 0.5
      // done and an average of 5e-6 per ms, this is 100000 ms times 0.8, which gives 80000 ms.
      // With an average of zero, the division yields Infinity and rounds to Long.MAX_VALUE, which
      // falls into the more-than-a-day branch.
      long millisTillDone =
          Math.round(
              (percentRemaining / Math.max(this.rateTracker.getAverage(), Double.MIN_VALUE))
                  * percentFinishedAdjusted);
      if (this.estimatedRemaining < 0) {
        this.estimatedRemaining = millisTillDone;
      } else {
        long timeDerivative = this.estimatedRemaining - millisTillDone;
        // The estimate moves 8 to 30 percent of the way toward the new value. A 2000 ms gap gives
        // a weight of 0.08, and a 10000 ms gap gives 0.4, which is clamped to 0.3.
        double weight = (0.08 * timeSinceLastUpdate) / 2000D;
        double trustedWeight = StringUtils.clamp(weight, 0.08D, 0.3D);
        double weightedTimeDerivative = timeDerivative * trustedWeight;
        this.estimatedRemaining = (long) (this.estimatedRemaining - weightedTimeDerivative);
      }

      String rateString =
          this.formatRate(progressStatus.getTotalBytes(), percentFinishedAdjusted);

      long maxShownTimeMs = (long) 1000 * 60 * 60 * 36;
      long minShownTimeMs = (long) 1000 * 60;
      // Estimates between 1 minute and 36 hours are written out as a duration. Shorter estimates
      // show the finishing-soon message.
      if (millisTillDone <= maxShownTimeMs && millisTillDone >= minShownTimeMs) {
        // The formatter's reference date is the epoch, so a Date of millisTillDone is exactly that
        // far in the future. For example, 80000 ms is formatted as roughly one minute.
        Duration period = this.timeFormatter.approximateDuration(new Date(millisTillDone));
        String str = this.timeFormatter.getFormat(period.getUnit()).format(period);
        if (!StringUtils.isEmpty(str)) {
          this.showMessage(
              buildMessage(
                  rateString, "About " + str + " until your " + getItemName() + " is finished"),
              rateString,
              false);
        } else {
          this.showFinishingSoon(rateString);
        }
      } else if (millisTillDone < minShownTimeMs) {
        this.showFinishingSoon(rateString);
      } else if (!this.isEarlyStage()) {
        this.showMessage(
            buildMessage(rateString, "More than a day until your " + getItemName() + " is finished"),
            rateString,
            false);
      }
    } else {
      this.updateDisplay();
    }
  }

  private String buildMessage(String rateString, String message) {
    if (!StringUtils.isEmpty(rateString)) {
      // An empty rate leaves the message unchanged, with no parentheses and no closing period.
      message = message + " (" + rateString + ").";
    }
    return message;
  }

  /**
   * Keeps insertion order and ignores duplicates. queuePath caps it at 2000 entries, and it is
   * guarded by pathLock.
   */
  private final LinkedHashSet<String> pendingPaths = new LinkedHashSet<>();

  private final Object pathLock = new Object();

  protected void addPaths(List<CommonProtos.FilePath> pathInfos) {
    // The lock is needed because nextPathToShow removes entries from the same set.
    synchronized (this.pathLock) {
      for (CommonProtos.FilePath filePathInfo : pathInfos) {
        this.queuePath(filePathInfo.getPath());
      }
    }
  }

  private String lastPathShown = "";

  private long nextPathTime = -1;

  /**
   * Outside the running state the queue is emptied and no path shows. Otherwise the next path is
   * taken when visible and either nothing was shown yet or its time is up; else the last one
   * repeats.
   */
  private String nextPathToShow() {
    synchronized (this.pathLock) {
      if (!statusModel.isRunning()) {
        this.clearPending();
        return "";
      }

      // Decide if we should change the path shown.
      boolean shouldChange = false;
      if (this.pendingPaths.size() > 0 && this.isVisible()) {
        if (StringUtils.isEmpty(this.lastPathShown)) {
          shouldChange = true;
        } else if (this.nextPathTime < 0L) {
          shouldChange = true;
        } else if (System.nanoTime() > this.nextPathTime) {
          shouldChange = true;
        }
      }

      if (shouldChange) {
        Iterator<String> pathsIterator = this.pendingPaths.iterator();
        String result = pathsIterator.next();
        pathsIterator.remove();
        int maxScheduleMs = 4000;
        // The delay shrinks as the backlog grows; n is the size after removing the chosen path.
        // n=1 gives 4000 ms, n=10 gives about 546 ms, and n=100 goes negative and is clamped to
        // 100 ms. n=0 gives log 0 = -Infinity, so the value becomes Long.MAX_VALUE and is clamped
        // to 4000 ms.
        long scheduleMs = (long) (maxScheduleMs - 1500D * Math.log(this.pendingPaths.size()));
        scheduleMs = StringUtils.clampLong(scheduleMs, 100L, maxScheduleMs);
        nextPathTime = System.nanoTime() + StringUtils.millisToNanos(scheduleMs);
        this.lastPathShown = result;
        return result;
      } else {
        return this.lastPathShown;
      }
    }
  }

  private void queuePath(String nextPath) {
    // Once the set holds 2000 entries, further paths are dropped.
    if (this.pendingPaths.size() < 2000) {
      this.pendingPaths.add(nextPath);
    }
  }

  public void clearPending() {
    synchronized (this.pathLock) {
      // RefreshOnceTask is posted only when something was actually cleared.
      if (this.pendingPaths.size() > 0) {
        this.pendingPaths.clear();
        UiUtils.runAsync(new RefreshOnceTask(this));
      }
    }
  }

  private long computeBitsPerSecond(long currentTotalBytes, double percentFinishedAdjusted) {
    long bitsPerSecond =
        (long) ((this.rateTracker.getAverage() * currentTotalBytes) * (8 * 1000D) / percentFinishedAdjusted);
    return bitsPerSecond;
  }

  private String formatRate(long currentTotalBytes, double percentFinishedAdjusted) {
    long bitsPerSecond = this.computeBitsPerSecond(currentTotalBytes, percentFinishedAdjusted);

    // Rates below 1000 bits/s produce an empty string, so the messages leave the rate out.
    if (bitsPerSecond < 1000) {
      return "";
    }
    return StringUtils.formatBits(bitsPerSecond) + "/s";
  }

  private boolean isEarlyStage() {
    int earlySampleCount = 15;
    return this.rateTracker.getSampleCount() < earlySampleCount;
  }

  private double smoothPercent(double percentFinishedAdjusted) {
    double smoothingWeight = 0.3;
    // Shifts the value up by 0.3 and keeps it within 0.3 to 1. For example, 0.1 becomes 0.4 and
    // 0.8 becomes 1.0.
    return StringUtils.clamp(percentFinishedAdjusted + smoothingWeight, smoothingWeight, 1.0D);
  }

  private void showFinishingSoon(String rateString) {
    this.showMessage("Your " + this.getItemName() + " will be finished soon.", rateString, false);
  }

  private long estimatedRemaining = -1;

  protected static final org.slf4j.Logger log = LoggerFactory.getLogger(AbstractProgressPanel.class);

  private void recordRate(double averagePercentFinishedPerMs, long currentTotalBytes) {
    this.rateTracker.addSample(averagePercentFinishedPerMs);

    double averageRate = this.rateTracker.getAverage();
    // The rate is checked as bytes per second against a floor of 3 KiB/s and a ceiling of 8 MiB/s.
    // If the total is zero the result is 0, and neither bound is applied.
    double bytesFinishedPerSecond = averageRate * currentTotalBytes * 1000D;

    if (bytesFinishedPerSecond > 0) {

      int minBytesPerSecond = 3 * 1024;
      if (bytesFinishedPerSecond < minBytesPerSecond) {
        // For example, an average of 1e-8 per ms on 1e8 bytes gives 1000 B/s. The history is then
        // replaced by a single sample of 1e-8 times 3.072, which equals exactly 3072 B/s.
        this.clampRate(averageRate, bytesFinishedPerSecond, minBytesPerSecond);
      }

      int maxBytesPerSecond = 8 * 1024 * 1024;
      if (bytesFinishedPerSecond > maxBytesPerSecond) {
        this.clampRate(averageRate, bytesFinishedPerSecond, maxBytesPerSecond);
      }
    }
    // Comparisons with NaN are false, so neither bound applies and the NaN is only logged. The
    // check uses the average read before any clamping.
    if (Double.isNaN(averageRate)) {
      log.error(
          "averagePercentFinishedPerMs is NaN",
          CommonProtos.LogType.UI,
          CommonProtos.LogSubType.NoLogSubType,
          PathLogFormatter.formatObjects(
              new Object[] {
                "bytesFinishedPerSecond",
                bytesFinishedPerSecond,
                "currentTotalBytes",
                currentTotalBytes,
                "percentFinishedPerMs",
                averagePercentFinishedPerMs
              }));
    }
  }

  private void clampRate(
      double averageRate, double bytesFinishedPerSecond, int limitBytesPerSecond) {
    // reset() also calls updateDisplay and resetTimer. After this, the history holds one sample,
    // so the estimate waits for three more.
    this.reset();
    this.rateTracker.addSample(averageRate * (limitBytesPerSecond / bytesFinishedPerSecond));
  }

  /**
   * Clears only the rate samples. The lastUpdateNanos and lastPercent baseline is kept.
   */
  public synchronized void reset() {
    this.rateTracker.reset();
    this.updateDisplay();
    this.resetTimer();
  }

  protected abstract void updateDisplay();

  protected volatile long timerStart = -1L;

  public void resetTimer() {
    this.timerStart = -1L;
  }

  private RateTracker rateTracker = new RateTracker();

  private double percentPerMs(long timeSinceLastUpdateMs, double percentDelta) {
    // A zero gap yields a rate of 0, which is below the 20 s threshold, so no sample is recorded.
    if (timeSinceLastUpdateMs == 0L) {
      return 0.0;
    }
    return percentDelta
        / (double)
            timeSinceLastUpdateMs;
  }

  protected abstract void onFinished();

  boolean hasNoProgress() {
    return this.lastUpdateNanos == -1L || this.lastPercent == -1;
  }

  private void recordStatus(ClientAPIProtos.ProgressStatus currentStatus) {
    // Moves the baseline to this reading. If a status switch was flagged, one ApplyProgressTask is
    // posted for it.
    this.lastUpdateNanos = System.nanoTime();
    this.lastPercent = currentStatus.getPercentFinished();
    if (this.pendingRefresh) {
      UiUtils.runAsync(new ApplyProgressTask(this));
      this.pendingRefresh = false;
    }
  }

  private void showStarting() {
    UiUtils.runAsync(new HideProgressTask(this));
  }

  private void handleSoftwareStatus(ClientAPIProtos.SoftwareStatus status) {
    // Clearing the baseline while paused or during a connection warning keeps the idle gap out of
    // the rate. The next updateStatus then starts over with a new baseline.
    if (this.statusModel.isPausedFor(status) || SoftwareStatusHelper.isConnectionWarning(status)) {
      this.clearTiming();
    }
  }

  private void clearTiming() {
    this.lastUpdateNanos = -1L;
    this.lastPercent = -1;
  }

  protected void showMessage(String message, String detailText, boolean isInfo) {
    this.statusModel.setMessageWithDetail(message, detailText, isInfo);
  }

  protected abstract void updateBarState(ClientAPIProtos.SoftwareStatus status);

  protected abstract void updateButtons(ClientAPIProtos.SoftwareStatus status);

  /**
   * Posted for every status, not only when the bar differs: the bar's state is read on the
   * calling thread while earlier tasks may still be queued, so the last status must win.
   */
  protected void showRunButton() {
    UiUtils.runAsync(new ShowRunButtonTask(this));
  }

  protected void showPauseButton() {
    UiUtils.runAsync(new ShowPauseButtonTask(this));
  }

  protected void enableToggle() {
    // Posts a task only when the button's enabled state actually has to change; disableToggle
    // follows the same rule.
    if (!this.actionBar.isButtonEnabled()) {
      UiUtils.runAsync(new EnableToggleTask(this));
    }
  }

  protected void disableToggle() {
    if (this.actionBar.isButtonEnabled()) {
      UiUtils.runAsync(new DisableToggleTask(this));
    }
  }

  private void markPending(ClientAPIProtos.SoftwareStatus status) {
    // Flags a refresh when the status switches between running and ready.
    if ((this.statusModel.isRunningFor(status) && this.statusModel.isReady())
        || (this.statusModel.isReadyFor(status) && this.statusModel.isRunning())) {
      this.pendingRefresh = true;
    }
  }

  protected abstract String getItemName();

  protected void applySoftwareStatus(ClientAPIProtos.SoftwareStatus status) {
    // Both helper calls compare the new status with the model's old state, so setStatus must stay
    // last.
    this.handleSoftwareStatus(status);
    this.markPending(status);
    this.updateBarState(status);
    this.updateButtons(status);
    this.statusModel.setStatus(status);
  }

  protected abstract ClientAPIProtos.HelpState getHelpState();
}
