/*
 * Forwards any event it is registered for to the owning LeakMonitorWindow by calling its onFocus
 * method.
 */
package com.lanvavo.ui;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class LeakMonitorFocusListener implements Listener
{
    final LeakMonitorWindow window;


    LeakMonitorFocusListener(final LeakMonitorWindow window)
    {
        this.window = window;
    }

    @Override
    public void handleEvent(final Event event)
    {
        this.window.onFocus();
    }
}
