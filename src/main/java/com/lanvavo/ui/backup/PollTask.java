package com.lanvavo.ui.backup;

import com.lanvavo.util.StringUtils;

class PollTask implements Runnable {

    final DismissTimerRunnable owner;

    PollTask(DismissTimerRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        final int pollMillis = 5;
        final int timeOut = 100;
        int iteration = 0;
        // Each pass waits on primary then secondary, so displayDuration counts full cycles; an
        // interrupt ends the loop early.
        while (iteration++ < owner.displayDuration) {
            try {
                owner.owner.waitFor(owner.owner.primary, owner.owner.secondary, pollMillis, timeOut);
                owner.owner.waitFor(owner.owner.secondary, owner.owner.primary, pollMillis, timeOut);
            } catch (InterruptedException e) {
                break;
            }

        }
        // Only when a url is set is there one more wait involving tertiary; an interrupt during it
        // is ignored.
        if (!StringUtils.isEmpty(owner.url)) {
            try {
                owner.owner.waitFor(owner.owner.primary, owner.owner.tertiary, pollMillis, timeOut);
            } catch (InterruptedException e) {
            }

        }
    }
}
