package com.lanvavo.ui.backup;

import com.lanvavo.scheduler.OneTimeThreadPoolExecutor;

/**
 * Does nothing if the bar is already hidden when it runs. The fields are package-visible for
 * PulseTextTask.
 */
class StartPulseRunnable implements Runnable {

    final NotificationComposite owner;
    final int pulseCount;
    final String url;

    StartPulseRunnable(final NotificationComposite owner, final int pulseCount, final String url) {
        this.owner = owner;
        this.pulseCount = pulseCount;
        this.url = url;
    }

    @Override
    public void run() {
        if (owner.isVisible()) {
            OneTimeThreadPoolExecutor.getInstance().enqueue(new PulseTextTask(this));
        }
    }

}
