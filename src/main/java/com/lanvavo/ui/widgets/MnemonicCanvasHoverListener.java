/*
 * Tracks on move, enter and exit whether the pointer lies within the canvas's cached bounds,
 * updating hovered and the cursor and repainting when needed.
 */
package com.lanvavo.ui.widgets;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class MnemonicCanvasHoverListener implements Listener {
    final MnemonicCanvas canvas;

    MnemonicCanvasHoverListener(final MnemonicCanvas canvas) {
        super();
        this.canvas = canvas;
    }

    @Override
    public void handleEvent(final Event event) {
        final boolean hover = canvas.isWithinBounds(event);
        if (canvas.hovered != hover) {
            canvas.hovered = hover;
            // On leaving, the cursor switches to the arrow only while pressed; otherwise it stays
            // unchanged.
            if (canvas.hovered) {
                canvas.setCursor(canvas.handCursor);
            } else if (canvas.pressed) {
                canvas.setCursor(canvas.arrowCursor);
            }
            if (canvas.pressed || canvas.foreground != canvas.hoverForeground || canvas.underline != canvas.hoverUnderline) {
                // No need to redraw if no change in color.
                canvas.redraw();
            }
        }
    }
}
