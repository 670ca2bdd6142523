package com.lanvavo.ui.tables;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Listen for child control's disposal and remove it from the set of control's if disposed
 */
class ControlDisposeListener implements Listener {
    /**
     * Its dispose listener keeps the owner's list free of dead widgets.
     */
    final ControlGroup owner;

    ControlDisposeListener(final ControlGroup owner) {
        this.owner = owner;
    }

    @Override
    public void handleEvent(final Event event) {
        // Each call removes one occurrence, so a control added twice is fully removed by its two
        // listeners.
        this.owner.controls.remove(event.widget);
    }
}
