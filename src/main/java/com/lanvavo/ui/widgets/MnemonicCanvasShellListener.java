/*
 * On shell activation or deactivation, sets hover from whether the display's cursor control is
 * this canvas, rather than from bounds. It then updates the cursor and repaints under the same
 * rules as the hover listener.
 */
package com.lanvavo.ui.widgets;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class MnemonicCanvasShellListener implements Listener {
    final MnemonicCanvas canvas;

    MnemonicCanvasShellListener(final MnemonicCanvas canvas) {
        super();
        this.canvas = canvas;
    }

    @Override
    public void handleEvent(final Event event) {
        final boolean hover = canvas.getDisplay().getCursorControl() == canvas;
        if (canvas.hovered != hover) {
            canvas.hovered = hover;
            if (canvas.hovered) {
                canvas.setCursor(canvas.handCursor);
            } else if (canvas.pressed) {
                canvas.setCursor(canvas.arrowCursor);
            }
            // This rule matches MnemonicCanvasHoverListener, so any change to one should be made
            // in both.
            if (canvas.pressed || canvas.foreground != canvas.hoverForeground || canvas.underline != canvas.hoverUnderline) {
                // No need to redraw if no change in color.
                canvas.redraw();
            }
        }
    }
}
