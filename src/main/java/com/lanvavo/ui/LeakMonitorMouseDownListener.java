/*
 * Forwards any event it is registered for to the owning LeakMonitorWindow by calling its
 * onMouseDown method.
 */
package com.lanvavo.ui;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class LeakMonitorMouseDownListener implements Listener
{
    final LeakMonitorWindow window;


    LeakMonitorMouseDownListener(final LeakMonitorWindow window)
    {
        this.window = window;
    }

    @Override
    public void handleEvent(final Event event)
    {
        this.window.onMouseDown();
    }
}
