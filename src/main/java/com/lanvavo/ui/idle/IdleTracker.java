package com.lanvavo.ui.idle;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * Tells the backend how long the user has been idle and how long the client's windows have been
 * hidden. Made on the UI thread, it watches that thread's display: any key, mouse button, mouse
 * move or wheel event is user activity, and the UI counts as hidden while none of its top-level
 * windows is shown. Both times start at the tracker's creation.
 */
public class IdleTracker implements Listener {

    private static final int[] INPUT_EVENTS = {SWT.KeyDown, SWT.MouseDown, SWT.MouseMove, SWT.MouseWheel};
    private static final int[] WINDOW_EVENTS = {SWT.Show, SWT.Hide, SWT.Iconify, SWT.Deiconify, SWT.Dispose};

    private volatile long lastActivityNanos = System.nanoTime();
    /**
     * System.nanoTime() when the last shown window went away; 0 while a window is shown.
     */
    private volatile long hiddenSinceNanos = lastActivityNanos;
    private final Set<Shell> shownShells = new HashSet<>();

    public IdleTracker() {
        Display display = Display.getCurrent();
        if (display != null) {
            for (int type : INPUT_EVENTS) {
                display.addFilter(type, this);
            }
            for (int type : WINDOW_EVENTS) {
                display.addFilter(type, this);
            }
            for (Shell shell : display.getShells()) {
                if (shell.isVisible() && !shell.getMinimized()) {
                    shownShells.add(shell);
                }
            }
            hiddenSinceNanos = shownShells.isEmpty() ? lastActivityNanos : 0;
        }
    }

    /**
     * Milliseconds since the user's last input in any of the client's windows.
     */
    public long getUserIdleTime() {
        return (System.nanoTime() - lastActivityNanos) / 1_000_000L;
    }

    /**
     * Milliseconds since the last shown window was hidden, minimized or closed; 0 while one is shown.
     */
    public long getUIHiddenTime() {
        long since = hiddenSinceNanos;
        return since == 0 ? 0 : (System.nanoTime() - since) / 1_000_000L;
    }

    @Override
    public void handleEvent(Event event) {
        if (event.type == SWT.KeyDown || event.type == SWT.MouseDown || event.type == SWT.MouseMove || event.type == SWT.MouseWheel) {
            lastActivityNanos = System.nanoTime();
            return;
        }
        if (!(event.widget instanceof Shell) || ((Shell) event.widget).getParent() != null) {
            return;
        }
        Shell shell = (Shell) event.widget;
        if (event.type == SWT.Show || (event.type == SWT.Deiconify && shell.isVisible())) {
            shownShells.add(shell);
        } else {
            shownShells.remove(shell);
        }
        if (shownShells.isEmpty()) {
            if (hiddenSinceNanos == 0) {
                hiddenSinceNanos = System.nanoTime();
            }
        } else {
            hiddenSinceNanos = 0;
        }
    }
}
