package com.lanvavo.ui.sharedspace;

/**
 * Shows a quota on the display thread: the overlay bar in megabytes, then the texts; with no
 * space left, the out-of-space tip.
 */
class QuotaDisplayUpdater implements Runnable {
    final SharedSpaceWidget widget;
    final long quotaSize;
    final long quotaUsage;
    final int quotaSizeMB;
    final int quotaUsageMB;

    QuotaDisplayUpdater(SharedSpaceWidget widget, long quotaSize, long quotaUsage, int quotaSizeMB, int quotaUsageMB) {
        this.widget = widget;
        this.quotaSize = quotaSize;
        this.quotaUsage = quotaUsage;
        this.quotaSizeMB = quotaSizeMB;
        this.quotaUsageMB = quotaUsageMB;
    }

    @Override
    public void run() {
        if (widget.isDisposed()) {
            return;
        }
        if (widget.overlayProgressBar != null) {
            widget.overlayProgressBar.setMaximum(quotaSizeMB);
            widget.overlayProgressBar.setSelection(quotaUsageMB);
        }
        widget.updateQuotaText(quotaSize, quotaUsage);
        widget.pack();
        // The usage is capped at the size, so equal means no backup space is left.
        if (quotaSize > 0 && quotaUsage >= quotaSize) {
            widget.notifyOutOfSpace();
        }
    }
}
