package com.lanvavo.ui.platform;

import java.io.File;

import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * What the UI may do on the operating system it runs on. PlatformFactory loads one implementation
 * by class name: WindowsPlatformDesktop, LinuxPlatformDesktop or MacOSXPlatformDesktop.
 */
public interface DesktopPlatform {

    /**
     * True when a custom background colour set on a child of parent is drawn as set.
     */
    boolean supportCustomBackgroundColor(Composite parent);

    /**
     * True when text can be drawn over a native progress bar.
     */
    boolean supportTextOverlayProgressBar();

    boolean supportsTreeColumnAutoResize();

    /**
     * True when a balloon ToolTip can be shown on the tray item.
     */
    boolean supportsBalloonTooltip();

    boolean hideFileExtensionsInUI();

    void disableFullScreenButton(Shell shell);

    void applyShellPlatformCustomization(Shell shell);

    /**
     * Hooks the application-level open and close requests of the platform (dock, application menu,
     * session end) to the given handlers.
     */
    void applyDisplayPlatformCustomization(Display display, Listener openHandler, Listener closeHandler);

    /**
     * The icon the desktop shows for the file, or null when the platform has none. folder is true
     * when the file is a directory.
     */
    ImageData getHighResIconFromFile(File file, boolean folder);
}
