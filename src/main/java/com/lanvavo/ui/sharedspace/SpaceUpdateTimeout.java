package com.lanvavo.ui.sharedspace;

/**
 * Runs a while after a shared-space change was sent: if no quota has arrived since, the loading
 * text is shown until it does.
 */
class SpaceUpdateTimeout implements Runnable {
    final SharedSpaceWidget widget;

    SpaceUpdateTimeout(SharedSpaceWidget widget) {
        this.widget = widget;
    }

    @Override
    public void run() {
        synchronized (widget.statusLock) {
            if (widget.waitingForSpaceUpdate && !widget.isDisposed()) {
                widget.showLoadingMessage();
            }
        }
    }
}
