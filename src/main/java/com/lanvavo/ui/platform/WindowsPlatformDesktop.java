package com.lanvavo.ui.platform;

/**
 * Windows draws text over the native progress bar.
 */
public class WindowsPlatformDesktop extends BasePlatformDesktop {

    @Override
    public boolean supportTextOverlayProgressBar() {
        return true;
    }
}
