package com.lanvavo.ui.dialog;

import com.lanvavo.ui.Images;
import com.lanvavo.ui.UiUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Borderless start-up window: the splash image with a status line under it, centred on the primary
 * monitor. It is created and opened on the UI thread; close and isDisposed may be called from any
 * thread.
 */
public class SplashDialog {
    private Shell shell;
    private Label messageLabel;
    private volatile boolean disposed = false;

    public void open() {
        shell = new Shell(UiUtils.getDisplay(), SWT.NO_TRIM | SWT.ON_TOP);
        shell.setText("Stashbox");
        shell.setBackground(UiUtils.getDefaultColor());
        final GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.marginBottom = 10;
        shell.setLayout(layout);

        final Label imageLabel = new Label(shell, SWT.NONE);
        final Image image = Images.getSplashScreen();
        imageLabel.setImage(image);
        imageLabel.setBackground(UiUtils.getDefaultColor());

        messageLabel = new Label(shell, SWT.CENTER);
        messageLabel.setBackground(UiUtils.getDefaultColor());
        messageLabel.setForeground(UiUtils.getDarkGray());
        messageLabel.setFont(UiUtils.getNormalFont());
        final Rectangle imageBounds = image.getBounds();
        final GridData messageData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        messageData.widthHint = imageBounds.width;
        messageLabel.setLayoutData(messageData);

        shell.addDisposeListener(e -> disposed = true);
        shell.pack();
        UiUtils.centerShell(shell.getDisplay(), shell);
        shell.open();
    }

    /**
     * Shows message under the image; a null colour or font keeps the default one. Must run on the UI
     * thread.
     */
    public void setMessage(final String message, final Color color, final Font font) {
        if (disposed || messageLabel == null) {
            return;
        }
        messageLabel.setText(message == null ? "" : message);
        if (color != null) {
            messageLabel.setForeground(color);
        }
        if (font != null) {
            messageLabel.setFont(font);
        }
        shell.layout(true);
    }

    public boolean isDisposed() {
        return disposed;
    }

    /**
     * Disposes the window on the UI thread; callable from any thread.
     */
    public void close() {
        final Shell splashShell = shell;
        if (splashShell == null) {
            return;
        }
        UiUtils.runAsync(() -> {
            if (!splashShell.isDisposed()) {
                splashShell.dispose();
            }
        });
    }
}
