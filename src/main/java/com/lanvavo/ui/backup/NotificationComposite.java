/*
 * Shows one top-bar user notification at a time in a collapsible bar that listens on the event
 * bus. Incoming top-bar events are queued under a lock, and showNextEvent displays the head of the
 * queue only when no event is current. reset clears the text, hides the bar, frees the slot and
 * tries the next event after 300 ms. Showing an event stores its URL, auth flag and type, then
 * posts runnables to the UI thread that set the icon, text and color, size the bar and start a
 * pulse whose count depends on severity. While a URL is present, the labels and the bar get a
 * click listener that opens it off the UI thread.
 */
package com.lanvavo.ui.backup;

import com.lanvavo.protocol.CommonProtos.LogType;
import com.lanvavo.protocol.CommonProtos.NotificationType;
import com.lanvavo.protocol.CommonProtos.UserNotificationEvent;
import com.lanvavo.protocol.helpers.UserNotificationEventHelper;
import com.lanvavo.scheduler.OneTimeThreadPoolExecutor;
import com.lanvavo.ui.Images;
import com.lanvavo.ui.UiUtils;
import com.lanvavo.ui.backend.BackendClient;
import com.lanvavo.ui.tables.SpacedGroup;
import com.lanvavo.ui.callbacks.CallbackRegistry;
import com.lanvavo.ui.widgets.ColoredLabel;
import com.lanvavo.util.StringUtils;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

import java.util.ArrayDeque;
import java.util.Queue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NotificationComposite extends SpacedGroup {

    private final ColoredLabel iconLabel, textLabel;
    private final Font normalFont, boldFont;
    private final MouseAdapter clickListener;
    private final MouseTrackAdapter foregroundHoverListener, colorHoverListener;
    /**
     * Package-visible so the hover listeners can restore it on mouse exit.
     */
    final Color defaultForeground;
    private final Color background;
    /**
     * hoverColor is shown while the pointer is over a linked control; linkColor marks text that
     * opens a URL.
     */
    final Color hoverColor, linkColor;
    /**
     * URL of the event on display; empty means no link. The listeners, openUrl and OpenUrlRunnable
     * read it.
     */
    String url = "";
    /**
     * Passed to openAccountUrl when the link is clicked.
     */
    boolean requireAuth = false;
    private NotificationType notificationType = NotificationType.NotificationText;
    BackendClient client;

    private static final Logger logger = LoggerFactory.getLogger(NotificationComposite.class);

    // Top bar events waiting to be shown; only one is displayed at a time
    private final Queue<UserNotificationEvent> pendingEvents = new ArrayDeque<>();
    /**
     * The event now on screen; null means the bar is free for the next queued event. Only reset
     * clears it.
     */
    private volatile UserNotificationEvent currentEvent = null;
    /**
     * Guards pendingEvents and currentEvent, because ArrayDeque is not synchronized itself.
     */
    private final Object lock = new Object();

    NotificationComposite(final Composite parent, final int spanColumns, final EventBus eventBus, final BackendClient client) {
        super(parent);
        this.client = client;
        // Registers this instance so the bus delivers UserNotificationEvent to
        // onUserNotificationEvent.
        eventBus.register(this);

        final GridLayout layout = new GridLayout();
        // A negative marginHeight trims vertical padding; the three columns hold the icon, the
        // text and the close icon.
        layout.marginHeight = -3;
        layout.marginWidth = 12;
        layout.numColumns = 3;
        layout.verticalSpacing = 0;
        layout.horizontalSpacing = 10;
        setLayout(layout);

        // Spans the given number of the parent's columns and fills horizontally but not
        // vertically.
        final GridData data = new GridData(GridData.FILL, SWT.TOP, true, false, spanColumns, 1);
        // Together with exclude set below, this starts the bar hidden and collapsed until
        // ShowRunnable sizes it.
        data.heightHint = 0;
        setLayoutData(data);

        defaultForeground = UiUtils.getBlack();
        setForeground(defaultForeground);
        background = UiUtils.getDefaultColor();
        setBackground(background);
        hoverColor = UiUtils.getLightBlue();
        linkColor = UiUtils.getDarkBlue();

        // Each listener keeps a reference to this composite and reads its package-visible fields
        // when it fires. enableHover and disableHover add and remove these same instances, so a
        // removal matches an earlier add.
        clickListener = new NotificationClickListener(this);
        foregroundHoverListener = new ForegroundHoverListener(this);
        colorHoverListener = new ColorHoverListener(this);

        final DismissListener dismissListener = new DismissListener(this);

        iconLabel = new ColoredLabel(this, SWT.NONE);
        iconLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
        iconLabel.setImage(null);
        iconLabel.setBackground(background);

        // SWT.WRAP with a widthHint of 400 wraps long messages instead of widening the bar.
        textLabel = new ColoredLabel(this, SWT.WRAP);
        final GridData textData = new GridData(GridData.FILL, GridData.CENTER, true, true, 1, 1);
        textData.widthHint = 400;
        textLabel.setLayoutData(textData);
        textLabel.setText(" ");
        setTextColor(defaultForeground);
        // The label's own font is captured once, and boldFont is derived from it, so applyContent
        // can switch between the two.
        normalFont = textLabel.getFont();
        boldFont = Images.getBoldFont(normalFont);

        // The close icon always dismisses through CallbackRegistry. Its hover tint comes from
        // ForegroundHoverListener, which recolors the icon label itself rather than the text
        // label.
        final ColoredLabel closeLabel = new ColoredLabel(this, SWT.NONE);
        closeLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
        closeLabel.setToolTipText("Close");
        closeLabel.setImage(Images.getExcludedOverlay());
        closeLabel.setBackground(background);
        closeLabel.addMouseListener(dismissListener);
        closeLabel.addMouseTrackListener(foregroundHoverListener);
        closeLabel.setCursor(UiUtils.getHandCursor());

        data.exclude = true;

        // Joins the callbacks that the close icon and OpenUrlRunnable notify.
        CallbackRegistry.register(this);
    }

    /**
     * Called on the UI thread by the runnables and listeners. A disposed color is skipped, and any
     * exception from the label is logged rather than thrown.
     */
    void setTextColor(final Color newValue) {
        try {
            if (newValue.isDisposed()) {
                return;
            }
            textLabel.setForeground(newValue);
        } catch (final Exception e) {
            logger.error("Error while setting textLabel's foreground", LogType.UI, e);
        }
    }

    /**
     * The empty override lifts SWT's rule against subclassing its widgets.
     */
    @Override
    protected void checkSubclass() {
    }

    /**
     * The event bus calls this; events that are not top-bar events are ignored. Queuing first and
     * then calling showNextEvent means a new event appears at once only if nothing is displayed;
     * otherwise it waits for reset.
     */
    @Subscribe
    public void onUserNotificationEvent(final UserNotificationEvent event) {
        if (UserNotificationEventHelper.isTopBarEvent(event)) {
            enqueueEvent(event);
            showNextEvent();
        }
    }

    private void showEvent(final UserNotificationEvent userNotificationEvent) {
        show(userNotificationEvent.getTitle(), userNotificationEvent.getMessage(), userNotificationEvent.getUrl(),
                userNotificationEvent.getRequireAuth(), userNotificationEvent.getNotificationType());
    }

    /**
     * currentEvent is checked and set under the lock, so two threads cannot both start an event.
     * An empty queue or an event already on screen leaves everything unchanged.
     */
    void showNextEvent() {
        synchronized (lock) {
            if (null == currentEvent && pendingEvents.size() > 0) {
                final UserNotificationEvent event = pendingEvents.poll();
                showEvent(event);
                currentEvent = event;
            }
        }
    }

    private void enqueueEvent(final UserNotificationEvent event) {
        synchronized (lock) {
            pendingEvents.add(event);
        }
    }

    private void clearCurrentEvent() {
        synchronized (lock) {
            currentEvent = null;
        }
    }

    /**
     * The order matters: the text and hide are posted first, then currentEvent is freed, and only
     * after 300 ms is the next queued event tried through ShowNextRunnable.
     */
    public void reset() {
        postText("", "", "");
        postHide();
        clearCurrentEvent();
        UiUtils.runAsyncAfter(300, new ShowNextRunnable(this));
    }

    /**
     * Fields are set on the calling thread before any UI work is posted. A null or empty title
     * becomes "Personal message", and the text starts in the link color when there is a URL.
     */
    private void show(final String title, final String text, final String url, final boolean requireAuth, final NotificationType notificationType) {
        this.url = url;
        this.requireAuth = requireAuth;
        this.notificationType = notificationType;
        final String headline = StringUtils.isNullOrEmpty(title) ? "Personal message" : title;
        postIconUpdate();
        postText(headline, text, url);
        postTextColor(StringUtils.isNullOrEmpty(url) ? defaultForeground : linkColor);
        postShow();

        final int pulses = getPulseCount();
        UiUtils.runAsync(new StartPulseRunnable(this, pulses, url));
    }

    private int getPulseCount() {
        int pulses;
        // For example, NotificationWarning gives 3 pulses, while NotificationInfo or
        // NotificationText falls to default and gives 1.
        switch (this.notificationType) {
            case NotificationError:
                pulses = 5;
                break;
            case NotificationWarning:
                pulses = 3;
                break;
            default:
                pulses = 1;
        }
        return pulses;
    }

    // Steps the text color from one color to another, pausing between steps
    void fadeColor(final Color from, final Color to, final int steps, final int delayMs) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            Thread.sleep(delayMs);

            if (UiUtils.isDisplayDisposed()) {
                break;
            }

            final Color interpolated = UiUtils.interpolateColor(getDisplay(), from, to, i, steps);
            postTextColor(interpolated);
        }
    }

    private void postTextColor(final Color color) {
        UiUtils.runAsync(new SetTextColorRunnable(this, color));
    }

    private void postIconUpdate() {
        UiUtils.runAsync(new UpdateIconRunnable(this));
    }

    /**
     * Runs on the UI thread through UpdateIconRunnable and reads the type that show set. Text
     * notifications and any unlisted type clear the icon. pack resizes the label to fit the new
     * image.
     */
    void updateIcon() {
        switch (this.notificationType) {
            case NotificationError:
                iconLabel.setImage(Images.getErrorOverlay());
                break;
            case NotificationWarning:
                iconLabel.setImage(Images.getWarningOverlay());
                break;
            case NotificationInfo:
                iconLabel.setImage(Images.getInfoOverlay());
                break;
            default:
            case NotificationText:
                iconLabel.setImage(null);
                break;
        }
        iconLabel.pack();
    }

    private void postText(final String title, final String text, final String url) {
        UiUtils.runAsync(new ShowTextRunnable(this, title, text, url));
    }

    /**
     * Runs on the UI thread through ShowTextRunnable; the title becomes the group's own text. Bold
     * is used unless there is no URL and the message is longer than 60 characters. A 61-character
     * plain message gets the normal font, while a message with a link stays bold. When url is
     * empty, text must not be null.
     */
    void applyContent(final String title, final String text, final String url) {
        setText(title);

        final boolean noUrl = StringUtils.isNullOrEmpty(url);

        if (noUrl && text.length() > 60) {
            textLabel.setFont(normalFont);
        } else {
            textLabel.setFont(boldFont);
        }

        textLabel.setText(text);

        // Removing before adding keeps at most one click listener and one color listener per
        // control across repeated calls, since SWT lets the same listener be added twice.
        disableHover(textLabel);
        disableHover(iconLabel);
        disableHover(this);

        if (!noUrl) {
            enableHover(textLabel);
            enableHover(iconLabel);
            enableHover(this);
        }
    }

    /**
     * clickListener opens the URL on release. colorHoverListener tints the text label whichever of
     * the three controls is hovered.
     */
    private void enableHover(final Control control) {
        control.setToolTipText("Click to learn more");
        control.setCursor(UiUtils.getHandCursor());
        control.addMouseListener(clickListener);
        control.addMouseTrackListener(colorHoverListener);
    }

    private void disableHover(final Control control) {
        control.setToolTipText("");
        control.setCursor(UiUtils.getArrowCursor());
        control.removeMouseListener(clickListener);
        control.removeMouseTrackListener(colorHoverListener);
    }

    private void postShow() {
        UiUtils.runAsync(new ShowRunnable(this));
    }

    private void postHide() {
        UiUtils.runAsync(new HideRunnable(this));
    }

    /**
     * Sets the height hint, lays out the whole parent tree so siblings move, and repaints at once.
     * It is called with 0 to collapse and with the computed height to expand.
     */
    void applyHeight(final int height, final GridData data) {
        data.heightHint = height;
        this.getParent().layout(true, true);
        this.redraw();
        this.update();
    }

    /**
     * The URL is copied first so the task uses the value seen here, and opening runs on
     * OneTimeThreadPoolExecutor, off the UI thread.
     */
    void openUrl() {
        final String finalUrl = this.url;
        if (!StringUtils.isNullOrEmpty(finalUrl)) {
            OneTimeThreadPoolExecutor.getInstance().execute(new OpenUrlRunnable(this, finalUrl));
        }
    }

}
