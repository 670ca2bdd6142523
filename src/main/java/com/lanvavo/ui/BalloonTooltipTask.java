/*
 * Shows a notification with a title, a message and an optional link, either as a balloon tool tip
 * on the tray item or through the main window's own notification. The task carries everything it
 * shows and is run as a Runnable. The click listener receives the task itself, so it can read the
 * url from it.
 */
package com.lanvavo.ui;

import com.lanvavo.ui.support.PlatformFactory;
import com.lanvavo.util.StringUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.ToolTip;

class BalloonTooltipTask implements Runnable {
    final String title;
    final String message;
    final String url;
    final boolean requireAuth;
    final MainWindow window;

    BalloonTooltipTask(final MainWindow window, final String title, final String message, final String url, final boolean requireAuth) {
        this.window = window;
        this.title = title;
        this.message = message;
        this.url = url;
        this.requireAuth = requireAuth;
    }

    /**
     * Uses a tray balloon where the platform supports it; otherwise the window's own notification,
     * which also gets the requireAuth flag.
     */
    @Override
    public void run() {
        if (PlatformFactory.getPlatform().supportsBalloonTooltip()) {
            // The balloon is parented to the main shell, and the info icon style is fixed for
            // every notification.
            final ToolTip tooltip = new ToolTip(this.window.mainShell, SWT.BALLOON | SWT.ICON_INFORMATION);
            tooltip.setText(this.title);
            tooltip.setMessage(this.message);
            // A listener is added only for a non-blank url, so clicking a balloon without a link
            // does nothing here.
            if (!StringUtils.isBlank(this.url)) {
                tooltip.addSelectionListener(new TooltipClickListener(this));
            }
            // The balloon is attached to the tray item before it is made visible, so it appears at
            // the tray icon.
            MainWindow.getTrayItem().setToolTip(tooltip);
            tooltip.setVisible(true);
        } else {
            this.window.showNotification(this.message, this.title, this.url, this.requireAuth);
        }
    }
}
