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
        // Removes the disposed page by equality; a widget not in the list leaves it unchanged. The
        // index moves back when an earlier page goes, or the last one while it is shown, so it
        // keeps pointing at the shown page and inside the list.
        final int position = this.owner.pages.indexOf(event.widget);
        this.owner.pages.remove(event.widget);
        if (position >= 0 && this.owner.index > 0 && (position < this.owner.index || this.owner.index == this.owner.pages.size())) {
            this.owner.index--;
        }
    }
}
