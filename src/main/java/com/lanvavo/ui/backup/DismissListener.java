/*
 * Mouse listener for the close icon. A double-click or a button release notifies every callback
 * registered with CallbackRegistry, which the composite joins in its constructor.
 */
package com.lanvavo.ui.backup;

import com.lanvavo.ui.callbacks.CallbackRegistry;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class DismissListener extends MouseAdapter {

    private final NotificationComposite owner;

    DismissListener(final NotificationComposite owner) {
        this.owner = owner;
    }

    @Override
    public void mouseDoubleClick(final MouseEvent event) {
        CallbackRegistry.notifyCallbacks();
    }

    @Override
    public void mouseUp(final MouseEvent event) {
        CallbackRegistry.notifyCallbacks();
    }

}
