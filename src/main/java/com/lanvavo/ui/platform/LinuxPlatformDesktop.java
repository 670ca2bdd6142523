package com.lanvavo.ui.platform;

/**
 * GTK: a native progress bar cannot carry text drawn over it, so the defaults apply.
 */
public class LinuxPlatformDesktop extends BasePlatformDesktop {
}
