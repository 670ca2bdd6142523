package com.lanvavo.ui.platform;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * Cocoa: no tray balloons, native controls keep their own backgrounds, and the dock can ask to open.
 */
public class MacOSXPlatformDesktop extends BasePlatformDesktop {

    @Override
    public boolean supportCustomBackgroundColor(final Composite parent) {
        return false;
    }

    @Override
    public boolean supportsTreeColumnAutoResize() {
        return false;
    }

    @Override
    public boolean supportsBalloonTooltip() {
        return false;
    }

    @Override
    public boolean hideFileExtensionsInUI() {
        return true;
    }

    /**
     * SWT has no call that removes the button; leaving full-screen mode is all it offers.
     */
    @Override
    public void disableFullScreenButton(final Shell shell) {
        if (shell.getFullScreen()) {
            shell.setFullScreen(false);
        }
    }

    @Override
    public void applyShellPlatformCustomization(final Shell shell) {
        disableFullScreenButton(shell);
    }

    /**
     * Quit in the application menu reaches the display's Close listener; a document opened on the
     * dock icon shows the main window.
     */
    @Override
    public void applyDisplayPlatformCustomization(final Display display, final Listener openHandler, final Listener closeHandler) {
        super.applyDisplayPlatformCustomization(display, openHandler, closeHandler);
        display.addListener(SWT.OpenDocument, openHandler);
    }
}
