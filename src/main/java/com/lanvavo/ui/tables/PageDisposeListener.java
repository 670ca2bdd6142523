package com.lanvavo.ui.tables;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Listen for page's disposal and remove it from the set of control's if disposed
 */
class PageDisposeListener implements Listener {
    final PageSwitcher owner;

    PageDisposeListener(final PageSwitcher owner) {
        this.owner = owner;
    }

    @Override
    public void handleEvent(final Event event) {
        // Removes the disposed page by equality; a widget not in the list leaves it unchanged.
        this.owner.pages.remove(event.widget);
    }
}
