package com.lanvavo.ui.backup;

import com.lanvavo.util.StringUtils;

class PulseTextTask implements Runnable {

    final StartPulseRunnable starter;

    PulseTextTask(StartPulseRunnable starter) {
        this.starter = starter;
    }

    @Override
    public void run() {
        final int steps = 5;
        final int delayMs = 100;
        int iteration = 0;
        // Each pass fades the text to the hover colour and back, so pulseCount counts full
        // pulses; an interrupt ends the loop early.
        while (iteration++ < starter.pulseCount) {
            try {
                starter.owner.fadeColor(starter.owner.defaultForeground, starter.owner.hoverColor, steps, delayMs);
                starter.owner.fadeColor(starter.owner.hoverColor, starter.owner.defaultForeground, steps, delayMs);
            } catch (InterruptedException e) {
                break;
            }

        }
        // Only when a url is set does the text end on the link colour; an interrupt during it is
        // ignored.
        if (!StringUtils.isEmpty(starter.url)) {
            try {
                starter.owner.fadeColor(starter.owner.defaultForeground, starter.owner.linkColor, steps, delayMs);
            } catch (InterruptedException e) {
            }

        }
    }
}
