/*
 * Mouse listener on the message panel that forwards each mouse-up to the owner table's
 * onMessageClick action.
 */
package com.lanvavo.ui.tables;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class MessagePanelClickListener extends MouseAdapter {
    final ProgressTable owner;

    MessagePanelClickListener(final ProgressTable owner) {
        this.owner = owner;
    }

    @Override
    public void mouseUp(final MouseEvent e) {
        this.owner.onMessageClick();
    }
}
