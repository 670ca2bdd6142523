/*
 * Forwards any event it is registered for to the owning LeakMonitorWindow by calling its onResize
 * method.
 */
package com.lanvavo.ui;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class LeakMonitorResizeListener implements Listener
{
    final LeakMonitorWindow window;


    LeakMonitorResizeListener(final LeakMonitorWindow window)
    {
        this.window = window;
    }

    @Override
    public void handleEvent(final Event event)
    {
        this.window.onResize();
    }
}
