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
        // Each pass fades the text to the hover colour and back, so displayDuration counts full
        // pulses; an interrupt ends the loop early.
        while (iteration++ < owner.displayDuration) {
            try {
                owner.owner.fadeColor(owner.owner.defaultForeground, owner.owner.hoverColor, pollMillis, timeOut);
                owner.owner.fadeColor(owner.owner.hoverColor, owner.owner.defaultForeground, pollMillis, timeOut);
            } catch (InterruptedException e) {
                break;
            }

        }
        // Only when a url is set does the text end on the link colour; an interrupt during it is
        // ignored.
        if (!StringUtils.isEmpty(owner.url)) {
            try {
                owner.owner.fadeColor(owner.owner.defaultForeground, owner.owner.linkColor, pollMillis, timeOut);
            } catch (InterruptedException e) {
            }

        }
    }
}
