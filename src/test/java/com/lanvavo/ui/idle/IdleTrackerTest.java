/*
 * Checks IdleTracker's two clocks with one shell: user idle time, which input resets, and UI
 * hidden time, which runs while the window is not shown. Before the shell opens, both clocks have
 * grown past the 120 ms slept. Opening the shell zeroes hidden time, and a MouseMove resets idle
 * time. Hiding it restarts hidden time near zero, and 60 ms later hidden time is at least 60 while
 * idle time, counted from the mouse move, is at least 60 + 60 = 120.
 */
package com.lanvavo.ui.idle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

class IdleTrackerTest {

    @Test
    void countsIdleTimeFromInputAndHiddenTimeFromTheWindows() throws InterruptedException {
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        IdleTracker tracker = new IdleTracker();
        try {
            Thread.sleep(120);
            assertTrue(tracker.getUserIdleTime() >= 120);
            assertTrue(tracker.getUIHiddenTime() >= 120);

            shell.open();
            assertEquals(0, tracker.getUIHiddenTime());
            shell.notifyListeners(SWT.MouseMove, new Event());
            assertTrue(tracker.getUserIdleTime() < 100);

            Thread.sleep(60);
            shell.setVisible(false);
            long hidden = tracker.getUIHiddenTime();
            assertTrue(hidden < 50, "hidden " + hidden);
            Thread.sleep(60);
            assertTrue(tracker.getUIHiddenTime() >= 60);
            assertTrue(tracker.getUserIdleTime() >= 120);
        } finally {
            shell.dispose();
        }
    }
}
