/*
 * Runs forever on the daemon thread that ProgressTable starts. Each pass copies the owner's item
 * list and refreshes every item whose estimate is ready. Between items it sleeps for a time
 * derived from the item's average load timing, the table's visibility and whether any earlier pass
 * updated an item. While the progress source is not running, it sleeps 2000 ms per item instead.
 * Per-item errors are logged and the pass moves on. A failing pass is logged and then paused for
 * 5000 ms.
 */
package com.lanvavo.ui.tables;

import com.lanvavo.logging.PathLogFormatter;
import com.lanvavo.protocol.ClientAPIProtos;
import com.lanvavo.protocol.CommonProtos;
import com.lanvavo.ui.restore2.FileProgressItem;
import com.lanvavo.util.StringUtils;

import java.nio.file.Path;
import java.util.List;

/**
 * Background loop that periodically loads the progress of the table items.
 */
class ProgressLoaderThread implements Runnable {
    /**
     * Returns 30 ms until some earlier pass has updated an item. For example, a visible,
     * non-animating item with a 200 ms average passes 2400 (200*12) with bounds 1500 and 15000 to
     * clamp. If the table is hidden, it passes 10000 (200*50) with bounds 10000 and 60000.
     */
    private long computeSleepTime(final FileProgressItem item, final long averageTiming, final boolean hadChangeToProgress) {
        if (!hadChangeToProgress) {
            return 30;
        }

        // Don't sleep too long if visible and relevant to the user.
        if (this.owner.tableVisible && item.isAnimating()) {
            return 100;
        }
        // These statics can be raised once by applyTimingConfig.
        int minSleep = ProgressTable.loaderDelayMs, max = ProgressTable.maxSleepMs, factor = ProgressTable.ratioFactor;
        if (!this.owner.tableVisible) {
            minSleep = ProgressTable.slowDelayMs;
            max = ProgressTable.slowMaxSleepMs;
            factor = ProgressTable.slowRatio;
        }
        return StringUtils.clamp(averageTiming * factor, minSleep, max);
    }

    final ProgressTable owner;

    ProgressLoaderThread(final ProgressTable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {

        // Runs once, before the loop, so the slow-reload setting is read only at thread start. It
        // writes static fields that every ProgressTable shares.
        this.applyTimingConfig();

        boolean interrupted = false;
        // Stays false until a pass updates an item, so early sleeps are 30 ms. It is only ever
        // OR-ed, never reset.
        boolean hadChangeToProgress = false;
        while (true) {
            try {

                final List<? extends FileProgressItem> items = this.owner.snapshotItems();
                boolean changed = false;

                for (final FileProgressItem item : items) {

                    try {
                        // Updates run only while running or after an interrupt in this pass;
                        // otherwise each item costs a 2000 ms sleep.
                        if (this.owner.progressSource.isRunning() || interrupted) {
                            // An item that isn't ready is skipped with no sleep at all.
                            if (!item.isEstimateReady()) {
                                continue;
                            }
                            final long start = System.nanoTime();
                            final ClientAPIProtos.ProgressStatus progress = item.updateProgress(240000);
                            final long timing = StringUtils.elapsedMillisSince(start);
                            changed = true;
                            item.recordTiming(timing);

                            final long averageTiming = item.getAverageTiming();
                            final long sleepTime = this.computeSleepTime(item, averageTiming, hadChangeToProgress);

                            if (this.owner.debugEnabled) {
                                this.owner.logger.info("Got progress " + (progress.getPercentFinished() * 100.0) + " in " + timing + " ms. Will now sleep " + sleepTime + " ms",
                                                       CommonProtos.LogType.Progress,
                                                       CommonProtos.LogSubType.Info);
                            }

                            this.sleepInterruptibly(sleepTime);

                        } else {
                            this.sleepInterruptibly(2000);
                        }

                    } catch (final InterruptedException e) {
                        this.owner.logger.info("Progress loader was awakened before sleep time was over", CommonProtos.LogType.Progress, CommonProtos.LogSubType.Sleep);
                        // After an interrupt, the remaining items of this pass update regardless
                        // of the running state.
                        interrupted = true;
                    } catch (final Exception e) {
                        final Path path = item.getPath();
                        this.owner.logger.error("Error when loading progress of table-node", CommonProtos.LogType.Progress, e, PathLogFormatter.format(path));
                    }
                }
                // Clearing the flag here keeps an interrupt's effect within the pass in which it
                // arrived.
                interrupted = false;
                hadChangeToProgress |= changed;
            } catch (final Exception e) {
                this.owner.logger.error("Error when getting table nodes", CommonProtos.LogType.Progress, e);
                StringUtils.sleepQuietly(5000);
                interrupted = false;
            } finally {
                // Runs after every pass, whether it succeeded or failed, so an empty item list
                // still waits 100 ms instead of spinning.
                StringUtils.sleepQuietly(100);
            }
        }
    }

    private void sleepInterruptibly(final long sleepTime) throws InterruptedException {
        try {
            // interruptLoader checks this flag, so it interrupts the thread only while it sleeps
            // here.
            this.owner.waitingForProgress = true;
            Thread.sleep(sleepTime);
        } finally {
            this.owner.waitingForProgress = false;
        }
    }

    /**
     * When slow progress reload is enabled, every delay, cap and ratio is raised. For example, a
     * visible 200 ms average then gives 5000 (200*25) with bounds 3000 and 20000.
     */
    private void applyTimingConfig() {
        if (this.owner.settings.isSlowProgressReload()) {
            ProgressTable.loaderDelayMs = 3000;
            ProgressTable.maxSleepMs = 20000;
            ProgressTable.ratioFactor = 25;
            ProgressTable.slowDelayMs = 20000;
            ProgressTable.slowMaxSleepMs = 600000;
            ProgressTable.slowRatio = 300;
        }
    }
}
