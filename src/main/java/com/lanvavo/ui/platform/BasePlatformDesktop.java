package com.lanvavo.ui.platform;

import com.google.common.io.Files;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * Behaviour shared by the three platforms; each subclass overrides what differs on its system.
 */
abstract class BasePlatformDesktop implements DesktopPlatform {

    @Override
    public boolean supportCustomBackgroundColor(final Composite parent) {
        return true;
    }

    @Override
    public boolean supportTextOverlayProgressBar() {
        return false;
    }

    @Override
    public boolean supportsTreeColumnAutoResize() {
        return true;
    }

    @Override
    public boolean supportsBalloonTooltip() {
        return true;
    }

    @Override
    public boolean hideFileExtensionsInUI() {
        return false;
    }

    @Override
    public void disableFullScreenButton(final Shell shell) {
        // Only macOS windows have a full-screen button.
    }

    @Override
    public void applyShellPlatformCustomization(final Shell shell) {
        // No customization by default.
    }

    /**
     * The display's Close event is the platform asking the whole application to quit (session end,
     * application menu).
     */
    @Override
    public void applyDisplayPlatformCustomization(final Display display, final Listener openHandler, final Listener closeHandler) {
        display.addListener(SWT.Close, closeHandler);
    }

    /**
     * Uses the icon of the program registered for the file's extension; folders have none here.
     */
    @Override
    public ImageData getHighResIconFromFile(final File file, final boolean folder) {
        if (folder || file.isDirectory()) {
            return null;
        }
        final String extension = Files.getFileExtension(file.getName());
        if (extension.isEmpty()) {
            return null;
        }
        final Program program = Program.findProgram(extension);
        return program == null ? null : program.getImageData();
    }
}
