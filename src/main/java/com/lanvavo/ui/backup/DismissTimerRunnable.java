package com.lanvavo.ui.backup;

import com.lanvavo.scheduler.OneTimeThreadPoolExecutor;

/**
 * Does nothing if the bar is already hidden when it runs. The fields are package-visible for
 * PollTask.
 */
class DismissTimerRunnable implements Runnable {

    final NotificationComposite owner;
    final int displayDuration;
    final String url;

    DismissTimerRunnable(final NotificationComposite owner, final int displayDuration, final String url) {
        this.owner = owner;
        this.displayDuration = displayDuration;
        this.url = url;
    }

    @Override
    public void run() {
        if (owner.isVisible()) {
            OneTimeThreadPoolExecutor.getInstance().enqueue(new PollTask(this));
        }
    }

}
