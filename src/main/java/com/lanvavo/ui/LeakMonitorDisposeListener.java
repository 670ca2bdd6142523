/*
 * Forwards any event it is registered for to the owning LeakMonitorWindow by calling its onClose
 * method.
 */
package com.lanvavo.ui;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class LeakMonitorDisposeListener implements Listener
{
    final LeakMonitorWindow window;


    LeakMonitorDisposeListener(final LeakMonitorWindow window)
    {
        this.window = window;
    }

    @Override
    public void handleEvent(final Event event)
    {
        this.window.onClose();
    }
}
