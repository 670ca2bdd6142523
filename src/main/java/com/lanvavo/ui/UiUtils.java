/*
 * Static helpers for the SWT desktop client: opening account and plain URLs in the system browser,
 * building fonts, colors, cursors, links and message boxes, and moving work onto or off the UI
 * thread. Each UI-thread helper goes through getDisplay, which caches the SWT default display
 * once. runDisplayLoop pumps events until a predicate, a disposed display or an optional time
 * limit stops it, and openAndWait and runDisplayTask build on it. Background calls are queued on
 * the shared BackgroundExecutor through scheduleCall, and retryCall can requeue a failed call with
 * a raised count. shutdown flushes logs and analytics, disposes UI resources, disconnects the
 * backend and exits.
 */
package com.lanvavo.ui;

import com.lanvavo.backend.logging.ClientBackendLogAppender;
import com.lanvavo.filesystem.PlatformPaths;
import com.lanvavo.files.FileUtil;
import com.lanvavo.protocol.CommonProtos;
import com.lanvavo.protocol.CommonProtos.LogSubType;
import com.lanvavo.protocol.CommonProtos.LogType;
import com.lanvavo.protocol.CommonProtos.Severity;
import com.lanvavo.threading.BackgroundExecutor;
import com.lanvavo.ui.backend.AnalyticsTracker;
import com.lanvavo.ui.backend.BackendClient;
import com.lanvavo.ui.support.PlatformFactory;
import com.lanvavo.ui.widgets.ColoredLink;
import com.lanvavo.util.StringUtils;
import com.lanvavo.version.SystemExiter;
import com.github.segmentio.models.EventProperties;
import com.google.common.base.Predicate;

import java.awt.Desktop;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import org.bridj.Platform;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class UiUtils {

    /**
     * Same as the four-argument form with addToken true, so the token-bearing URL is tried first.
     */
    public static void openAccountUrl(final String url, final BackendClient client, final String analyticsEventName) {
        openAccountUrl(url, true, client, analyticsEventName);
    }

    /**
     * Opens url in the browser, first with the user's token appended when addToken is set, and
     * otherwise or as a fallback the bare url. Exceptions are logged, not thrown. When an event
     * name is given, the analytics event is tracked with the url in finally, whether or not
     * opening worked.
     */
    public static void openAccountUrl(
            final String url, final boolean addToken, final BackendClient client, final String analyticsEventName) {
        try {
            boolean success = false;
            if (addToken) {
                // The token lookup and open run on a fresh single-thread executor capped at 4000
                // ms; if runWithTimeout reports no success, the token-less url below is opened
                // instead.
                success =
                        StringUtils.runWithTimeout(
                                new AccountUrlOpener(client, url), Executors.newSingleThreadExecutor(), 4000L);
            }
            if (!success) {
                Platform.open(new URL(url));
            }
        } catch (final Exception e) {
            log.error("Failed to open account url", CommonProtos.LogType.UI, CommonProtos.Severity.Severity5, e);
        } finally {
            if (!StringUtils.isNullOrEmpty(analyticsEventName)) {
                final EventProperties props = new EventProperties();
                props.put("url", url);
                client.trackEvent(analyticsEventName, props);
            }
        }
    }

    /**
     * Appends key=value after the right separator, for example "/a" with token and abc gives
     * "/a?token=abc", while "/a?p=1" gives "/a?p=1&token=abc".
     */
    public static String addQueryParam(final String urlString, final String key, final String value) {
        final String separator = querySeparator(urlString);
        return urlString + separator + key + "=" + value;
    }

    /**
     * Chooses & once the string already holds any ?, and otherwise ? to start a query.
     */
    private static String querySeparator(final String urlString) {
        String separator = "?";
        if (urlString.contains(separator)) {
            separator = "&";
        }
        return separator;
    }

    /**
     * Cache of the display's system font data, filled on first use by getSystemFontData and reused
     * for every font size below.
     */
    private static FontData systemFontData = null;

    private static FontData getSystemFontData() {
        if (systemFontData == null) {
            // Only the first FontData entry of the system font is kept.
            systemFontData = getDisplay().getSystemFont().getFontData()[0];
        }
        return systemFontData;
    }

    private static String getFontName() {
        FontData systemFont = getSystemFontData();
        // The fallback name is used only when the cached font data is null.
        return systemFont == null ? "Segoe UI" : systemFont.getName();
    }

    private static int getFontSize() {
        FontData systemFont = getSystemFontData();
        return systemFont == null ? 9 : systemFont.getHeight();
    }

    /**
     * Sizes are offsets from the system font height: with height 9, small is 7, normal and bold
     * are 10, medium is 11, large is 14 and huge is 16.
     */
    public static Font getSmallFont() {
        return Images.getFont(getFontName(), getFontSize() - 2, SWT.NORMAL);
    }

    public static Font getNormalFont() {
        return Images.getFont(getFontName(), getFontSize() + 1, SWT.NORMAL);
    }

    public static Font getMediumFont() {
        return Images.getFont(getFontName(), getFontSize() + 2, SWT.NORMAL);
    }

    /**
     * The default font is the large one, system height plus 5.
     */
    public static Font getDefaultFont() {
        return getLargeFont();
    }

    public static Font getLargeFont() {
        return Images.getFont(getFontName(), getFontSize() + 5, SWT.NORMAL);
    }

    public static Font getHugeFont() {
        return Images.getFont(getFontName(), getFontSize() + 7, SWT.NORMAL);
    }

    public static Font getBoldFont() {
        return Images.getFont(getFontName(), getFontSize() + 1, SWT.BOLD);
    }

    public static Color getLightBlue() {
        return Images.getRgbColor(23, 159, 218);
    }

    public static Color getDarkBlue() {
        return Images.getRgbColor(25, 118, 184);
    }

    public static Color getDeepBlue() {
        return Images.getRgbColor(19, 97, 166);
    }

    public static Color getDarkGray() {
        return Images.getRgbColor(51, 51, 51);
    }

    public static Color getBlack() {
        return Images.getRgbColor(0, 0, 0);
    }

    public static Color getOffWhite() {
        return Images.getRgbColor(250, 250, 250);
    }

    public static Color getDefaultColor() {
        // Unlike the RGB helpers above, this is an SWT system color.
        return Images.getSystemColor(SWT.COLOR_WHITE);
    }

    /**
     * Runs the runnable asynchronously on the UI thread, unless the display is disposed.
     *
     * @param runnable the work to run
     */
    public static void runAsync(final Runnable runnable) {
        final Display display = getDisplay();
        if (display == null) {
            throw new RuntimeException("Unable to get the current display.");
        }
        // asyncExec queues the runnable and returns at once; on a disposed display the runnable is
        // dropped silently, while a missing display throws.
        if (!display.isDisposed()) {
            display.asyncExec(runnable);
        }
    }

    public static void runSync(final Runnable runnable) {
        final Display display = getDisplay();
        if (display == null) {
            throw new RuntimeException("Unable to get the current display.");
        }
        if (!display.isDisposed()) {
            // syncExec blocks the caller until the runnable has run on the UI thread.
            display.syncExec(runnable);
        }
    }

    /**
     * Runs callable on the UI thread, blocks until it is done and returns its result through a
     * one-slot array filled by SyncCallRunner; if callable throws, the error is logged and null is
     * returned.
     */
    public static <V> V callSync(final Callable<V> callable) {
        final Display display = getDisplay();
        final Object[] res = new Object[1];
        if (display == null) {
            throw new RuntimeException("Unable to get the current display.");
        }
        display.syncExec(new SyncCallRunner(res, callable));
        return (V) res[0];
    }

    /**
     * Logger for the whole package; AccountUrlOpener and SyncCallRunner log through it too.
     */
    static final Logger log = LoggerFactory.getLogger(UiUtils.class);

    /**
     * Cached display, set once by getDisplay under displayLock; it is volatile so that the
     * unlocked read on return sees the stored value.
     */
    private static volatile Display display;
    private static final Object displayLock = new Object();

    public static Display getDisplay() {
        synchronized (displayLock) {
            if (display == null) {
                // Display.getDefault creates the display when none exists and makes the calling
                // thread its UI thread, so the first caller decides which thread that is.
                display = Display.getDefault();
            }
        }
        return display;
    }

    public static void setIconImages(final Shell shell) {
        // Gives the shell both the normal and the high-resolution icon so the platform can pick
        // the size it needs.
        shell.setImages(
                new Image[] {
                    Images.getTopIcon(),
                    Images.getHighResolutionIcon()
                });
    }

    public static void disableFullScreenButton(final Shell shell) {
        if (shell == null) {
            return;
        }
        // Null shells are ignored, and the platform-specific work is left to the object from
        // PlatformFactory.
        PlatformFactory.getPlatform().disableFullScreenButton(shell);
    }

    /**
     * Ends the process after an ordered teardown: log the reason, flush backend logs, flush
     * analytics for up to 2000 ms if tracking was started, dispose UI resources on the UI thread,
     * wait 1000 ms, then disconnect the backend client. finally calls SystemExiter.exit(0) in
     * every case, also after a teardown error.
     */
    public static void shutdown(final String reason, final Exception e) {
        try {
            // Nothing is logged when the reason is empty and there is no exception.
            if (!StringUtils.isNullOrEmpty(reason) || e != null) {
                if (e != null) {
                    final String errorMsg = "Error caused LanvavoDesktop to shut down! Reason:" + reason;
                    log.info(errorMsg, CommonProtos.LogType.UI, CommonProtos.LogSubType.Close, e);
                } else {
                    final String closingMsg = "Shutting down LanvavoDesktop. Reason:" + reason;
                    log.info(closingMsg, CommonProtos.LogType.UI, CommonProtos.LogSubType.Close);
                }
            }
            ClientBackendLogAppender.flush();
            if (AnalyticsTracker.analyticsInitialized) {
                StringUtils.runWithTimeout(new AnalyticsFlusher(), Executors.newSingleThreadExecutor(), 2000L);
            }
            runSync(new UiResourceDisposer());
            StringUtils.sleep(1000L);
            final BackendClient instance = BackendClient.getInstance();
            if (instance != null) {
                instance.disconnect();
            }
        } catch (Exception shutdownError) {
            // A failure at any teardown step skips the rest; it is logged, and the logs are
            // flushed once more before the exit.
            log.info(
                    "Failed to dispose UI resources",
                    CommonProtos.LogType.UI,
                    CommonProtos.LogSubType.Dispose,
                    CommonProtos.Severity.Severity2);
            ClientBackendLogAppender.flush();
        } finally {
            SystemExiter.exit(0);
        }
    }

    public static ColoredLink createLinkLabel(
            final Composite parent,
            final String linkText,
            final SelectionAdapter selectionListener,
            final int horizontalSpan,
            final int style) {
        // Always made: every caller uses the link, and its listener opens pages without AWT's
        // Desktop, so whether AWT can browse does not matter.
        final ColoredLink link = new ColoredLink(parent, style | SWT.READ_ONLY);
        final GridData gridData = new GridData();
        gridData.horizontalSpan = horizontalSpan;
        link.setLayoutData(gridData);
        // The whole text is wrapped in one a tag, so all of it is the clickable link; READ_ONLY is
        // added to the caller's style.
        link.setText("<a>" + linkText + "</a>");
        link.addSelectionListener(selectionListener);
        return link;
    }

    public static ColoredLink createLinkLabel(
            final Composite parent,
            final String linkText,
            final String url,
            final int horizontalSpan,
            final int style) {
        // Wraps url in a UrlSelectionListener and delegates to the form above.
        return createLinkLabel(parent, linkText, new UrlSelectionListener(url), horizontalSpan, style);
    }

    /**
     * Opens url in the browser without a token; a malformed url or a NoSuchMethodException from
     * BridJ is rethrown unchecked.
     */
    public static void openUrl(final String url) {
        try {
            Platform.open(new URL(url));
        } catch (NoSuchMethodException | MalformedURLException e) {
            throw new RuntimeException(e);
        }
    }

    public static boolean showQuestion(final Shell parent, final String title, final String text) {
        // Yes/no box with a warning icon; it returns true only when the user picks Yes.
        return showQuestionBox(parent, title, text, SWT.ICON_WARNING);
    }

    private static boolean showQuestionBox(
            final Shell parent, final String title, final String text, final int iconStyle) {
        Shell messageShell = ensureShell(parent);

        MessageBox messageBox = new MessageBox(messageShell, iconStyle | SWT.YES | SWT.NO);
        messageBox.setMessage(text);
        messageBox.setText(title);
        return messageBox.open() == SWT.YES;
    }

    /**
     * With no parent, a new top-level Shell is made to host the dialog; otherwise the parent is
     * restored and brought forward first, so the box does not open behind a minimized window.
     */
    private static Shell ensureShell(final Shell parent) {
        Shell shell = parent;
        if (shell == null) {
            shell = new Shell();
        } else {
            restoreShell(shell);
        }
        return shell;
    }

    public static void showError(final Shell parent, final String text, final String heading) {
        showMessage(parent, text, heading, SWT.ICON_ERROR);
    }

    public static void showWarning(final Shell parent, final String text, final String heading) {
        showMessage(parent, text, heading, SWT.ICON_WARNING);
    }

    /**
     * Modal OK box: open blocks until the user closes it.
     */
    private static void showMessage(
            final Shell parent, final String text, final String heading, final int iconStyle) {
        Shell messageShell = ensureShell(parent);

        MessageBox dialog = new MessageBox(messageShell, iconStyle | SWT.OK);
        dialog.setMessage(text);
        dialog.setText(heading);
        dialog.open();
    }

    public static void centerShell(final Display display, final Shell shell) {
        final Rectangle rect = display.getPrimaryMonitor().getBounds();
        final Rectangle dialogBounds = shell.getBounds();
        // Centers on the primary monitor, not on the shell's own monitor: a 400 px wide shell on a
        // monitor at x 0 that is 1920 wide gets x = (1920 - 400) / 2 = 760.
        shell.setLocation(
                rect.x + (rect.width - dialogBounds.width) / 2, rect.y + (rect.height - dialogBounds.height) / 2);
    }

    public static void checkInstallation() {
        // A missing config file is taken to mean the app was uninstalled, which ends the process
        // through shutdown.
        if (!FileUtil.exists(PlatformPaths.getInstance().getConfigFile())) {
            shutdown("LanvavoDesktop looks to be uninstalled", null);
        }
    }

    public static void openAndWait(final Shell shell) {
        shell.open();
        // Opens the shell and pumps events on this thread until the ShellAlivePredicate for it, or
        // a disposed display, ends the loop.
        UiUtils.runDisplayLoop(shell.getDisplay(), new ShellAlivePredicate(shell));
    }

    /**
     * Runs task on its own thread while the calling UI thread keeps dispatching events, then runs
     * finish on the UI thread. A failure of task is logged and finish runs all the same.
     */
    public static void runDisplayTask(final Runnable task, final Runnable finish) {
        final Display display = getDisplay();
        // The runner is both the thread's work and the loop's predicate, so events are dispatched
        // until that predicate returns false; finish then runs on this thread.
        final DisplayTaskRunner runner = new DisplayTaskRunner(task, display);
        new Thread(runner, "DisplayTask").start();
        runDisplayLoop(display, runner);
        finish.run();
    }

    public static void runDisplayLoop(final Display display, final Predicate<Long> predicate) {
        // A limit of -1 turns the time limit off.
        runDisplayLoop(display, predicate, -1L);
    }

    /**
     * Pumps events while predicate accepts the elapsed time and the display is alive. Without a
     * limit, timeSpent stays 0 and the thread blocks in display.sleep until an event arrives. With
     * a limit it polls every 10 ms so the clock gets checked; for example, a 500 ms limit ends the
     * loop at the first check past 500 ms.
     */
    public static void runDisplayLoop(
            final Display display, final Predicate<Long> predicate, final long timeLimitInMillis) {
        long startNanos = System.nanoTime();
        long timeSpent = 0;
        final boolean useTimeout = timeLimitInMillis > 0L;
        while (predicate.apply(timeSpent) && !display.isDisposed()) {
            try {
                if (useTimeout) {
                    // The limit is checked both before and after dispatching, so the loop returns
                    // as soon as it is passed, even when a dispatch took long.
                    timeSpent = StringUtils.millisSince(startNanos);
                    if (timeSpent > timeLimitInMillis) {
                        return;
                    }
                }
                if (!useTimeout) {
                    boolean needsSleep = !display.readAndDispatch();
                    if (needsSleep) {
                        display.sleep();
                    }
                } else {
                    boolean needsSleep = !display.readAndDispatch();
                    if (needsSleep) {
                        StringUtils.sleep(10);
                    }
                }

                if (useTimeout) {
                    timeSpent = StringUtils.millisSince(startNanos);
                    if (timeSpent > timeLimitInMillis) {
                        return;
                    }
                }
            } catch (Throwable throwable) {
                // Errors from event handlers do not end the loop: "Widget is disposed" errors are
                // not logged, a disposed display breaks out, and otherwise the thread waits for an
                // event and then 1000 ms before dispatching again.
                String message = throwable.toString();
                if (!StringUtils.contains(message, "Widget is disposed")) {
                    log.error("Error in runDisplay", CommonProtos.LogType.UI, CommonProtos.LogSubType.NoLogSubType, throwable);
                }

                if (display.isDisposed()) {
                    break;
                }

                try {
                    display.sleep();
                    StringUtils.sleep(1_000);
                } catch (Exception exception) {
                    // Ignore
                }
            }
        }
    }

    /**
     * Each call makes a new Cursor, and as with any SWT resource the caller must dispose it.
     */
    public static Cursor getHandCursor() {
        return new Cursor(getDisplay(), SWT.CURSOR_HAND);
    }

    public static Cursor getArrowCursor() {
        return new Cursor(getDisplay(), SWT.CURSOR_ARROW);
    }

    public static <V> void callInBackgroundRepeatedly(final Callable<V> callable, final ResultCallback<V> resultCallback) {
        // The repeat interval is 900000 ms, which is 15 minutes. Retries come 5 s apart, and the count
        // starts at 0.
        scheduleCall(callable, resultCallback, 900000L, 5000L, 0);
    }

    public static <V> void callInBackground(final Callable<V> callable, final ResultCallback<V> resultCallback) {
        // Same as callInBackgroundRepeatedly, but passes -1 in place of the 15-minute interval, so it runs once.
        scheduleCall(callable, resultCallback, -1L, 5000L, 0);
    }

    /**
     * Does nothing for a disposed shell; otherwise it un-minimizes, shows and activates the shell,
     * with forceActive called between two setActive calls.
     */
    public static void restoreShell(final Shell shell) {
        if (shell.isDisposed()) {
            return;
        }
        shell.setMinimized(false);
        shell.setVisible(true);
        shell.setActive();
        shell.forceActive();
        shell.setActive();
    }

    /**
     * Queues one attempt on the shared BackgroundExecutor; the task carries the repeat interval,
     * the retry delay and the retry count.
     */
    static <V> void scheduleCall(
            final Callable<V> callable,
            final ResultCallback<V> resultCallback,
            final long repeatInterval,
            final long retryDelay,
            final int numberOfRetries) {
        BackgroundExecutor.getInstance()
                .execute(new RetryableCallableTask(callable, resultCallback, repeatInterval, retryDelay, numberOfRetries));
    }

    /**
     * Runs the runnable on the UI thread once delayMs have passed.
     */
    public static void runAsyncAfter(final int delayMs, final Runnable runnable) {
        final Display display = getDisplay();
        display.asyncExec(new TimerExecTask(delayMs, runnable));
    }

    static <V> void retryCall(
            final long retryDelay,
            final Callable<V> callable,
            final ResultCallback<V> resultCallback,
            final long repeatInterval,
            final int numberOfRetries,
            final Exception e) {
        // Once the display is gone, failures are dropped without logging or retrying.
        if (isDisplayDisposed()) return;
        int newNumberOfRetries = numberOfRetries + 1;

        // Counts 0 through 50 lead to a retry with the count raised by one; a count above 50 is
        // logged as an error and ends the chain.
        if (numberOfRetries > 50) {
            log.error(
                    "Giving up on expensive background operation.",
                    CommonProtos.LogType.UI,
                    CommonProtos.LogSubType.NoLogSubType,
                    CommonProtos.Severity.Severity2,
                    e);
        } else {
            log.warn(
                    "Error in background operation. Retrying",
                    CommonProtos.LogType.UI,
                    CommonProtos.LogSubType.NoLogSubType,
                    e);
            // The retryDelay is spent on the calling thread before the next attempt is queued.
            StringUtils.sleep(retryDelay);
            scheduleCall(callable, resultCallback, repeatInterval, retryDelay, newNumberOfRetries);
        }
    }

    public static boolean isDisplayDisposed() {
        Display currentDisplay = getDisplay();
        // Also true when no display could be obtained.
        return currentDisplay == null || currentDisplay.isDisposed();
    }

    /**
     * Returns a new Color, owned by the caller, one step along the way from from to to;
     * currentIteration must be in 0 to numberOfIterations - 1.
     */
    public static Color interpolateColor(
            final Device device,
            final Color from,
            final Color to,
            final int currentIteration,
            final int numberOfIterations) {
        if (currentIteration < 0) {
            throw new IndexOutOfBoundsException("Iteration cannot be smaller than 0");
        }

        if (currentIteration >= numberOfIterations) {
            throw new IndexOutOfBoundsException("Iteration cannot be larger than numberOfIterations");
        }

        int red = interpolate(from.getRed(), to.getRed(), currentIteration, numberOfIterations);
        int green = interpolate(from.getGreen(), to.getGreen(), currentIteration, numberOfIterations);
        int blue = interpolate(from.getBlue(), to.getBlue(), currentIteration, numberOfIterations);
        return new Color(device, red, green, blue);
    }

    private static int interpolate(final int colorFrom, final int colorTo, final int i, final int numberOfIterations) {
        // Uses i + 1, so the first step already moves and the last step reaches colorTo: from 0 to
        // 100 in 4 steps gives 25, 50, 75 and 100; the cast truncates any fraction.
        return (int) ((i + 1.0) / numberOfIterations * (colorTo - colorFrom) + colorFrom);
    }

    /**
     * Shows or hides control and sets the exclude flag on its GridData or RowData so the layout
     * skips hidden controls. The finally block sets visibility even on the early return for null
     * layout data, which returns false.
     */
    public static boolean setControlVisible(final Control control, final boolean visible) {
        Object layoutData = control.getLayoutData();
        boolean wasExcluded;
        boolean wasVisible;
        try {
            if (layoutData == null) {
                return false;
            } else if (layoutData instanceof GridData) {
                GridData grid = (GridData) layoutData;
                wasExcluded = grid.exclude;
                grid.exclude = !visible;
            } else if (layoutData instanceof RowData) {
                RowData row = (RowData) layoutData;
                wasExcluded = row.exclude;
                row.exclude = !visible;
            } else {
                wasExcluded = false;
            }
        } finally {
            wasVisible = control.getVisible();
            control.setVisible(visible);
        }
        // True when the exclude flag flipped (the new value, !visible, differs from wasExcluded
        // exactly when visible equals wasExcluded) or when visibility changed; for other layout
        // data wasExcluded is false, so hiding returns true.
        return visible == wasExcluded || visible != wasVisible;
    }
}
