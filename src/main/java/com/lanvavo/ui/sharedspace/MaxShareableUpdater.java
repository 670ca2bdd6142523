package com.lanvavo.ui.sharedspace;

/**
 * Sets the slider's maximum, in megabytes, on the display thread.
 */
class MaxShareableUpdater implements Runnable {
    final SharedSpaceWidget widget;
    final int maxShareable;

    MaxShareableUpdater(SharedSpaceWidget widget, int maxShareable) {
        this.widget = widget;
        this.maxShareable = maxShareable;
    }

    @Override
    public void run() {
        widget.shareSlider.setMaximum(maxShareable);
    }
}
