package com.lanvavo.ui.tables;

import com.lanvavo.ui.UiUtils;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Fills the background of erased table items with the default color.
 */
class TableBackgroundPainter implements Listener {
    final ProgressTable owner;

    TableBackgroundPainter(final ProgressTable owner) {
        this.owner = owner;
    }

    @Override
    public void handleEvent(final Event event) {
        // Runs for every erased row, filling its bounds with the default color.
        event.gc.setBackground(UiUtils.getDefaultColor());
        event.gc.fillRectangle(event.getBounds());
    }
}
