package com.lanvavo.ui;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * The platform asked the application to quit (application menu, session end): shuts down.
 */
final class PlatformCloseHandler implements Listener {

    @Override
    public void handleEvent(final Event event) {
        UiUtils.shutdown("The platform asked Stashbox to quit", null);
    }
}
