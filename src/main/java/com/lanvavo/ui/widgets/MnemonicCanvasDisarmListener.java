/*
 * On mouse up, clears the pressed flag and repaints; it counts a click, firing a selection, only
 * if the pointer is still hovering over the canvas.
 */
package com.lanvavo.ui.widgets;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class MnemonicCanvasDisarmListener implements Listener {
    final MnemonicCanvas canvas;

    MnemonicCanvasDisarmListener(final MnemonicCanvas canvas) {
        super();
        this.canvas = canvas;
    }

    @Override
    public void handleEvent(final Event event) {
        canvas.pressed = false;
        canvas.redraw();
        if (canvas.hovered) {
            canvas.notifySelection();
        }
    }
}
