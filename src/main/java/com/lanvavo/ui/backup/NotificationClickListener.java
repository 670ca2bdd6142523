/*
 * On mouse release, asks the owner to open its current URL; the composite attaches this listener
 * only while a URL is set.
 */
package com.lanvavo.ui.backup;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class NotificationClickListener extends MouseAdapter {

    private final NotificationComposite owner;

    NotificationClickListener(final NotificationComposite owner) {
        this.owner = owner;
    }

    @Override
    public void mouseUp(final MouseEvent event) {
        owner.openUrl();
    }

}
