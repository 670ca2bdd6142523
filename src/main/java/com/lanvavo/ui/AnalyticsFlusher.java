/*
 * Flushes queued Segment analytics events; UiUtils.shutdown runs it with a 2000 ms limit.
 */
package com.lanvavo.ui;

import com.github.segmentio.Analytics;

final class AnalyticsFlusher implements Runnable {
    @Override
    public void run() {
        Analytics.flush();
    }
}
