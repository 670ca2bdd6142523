/*
 * Repaints the canvas when it loses focus, so that paint no longer draws the focus rectangle.
 */
package com.lanvavo.ui.widgets;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class MnemonicCanvasRepaintListener implements Listener {
    final MnemonicCanvas canvas;

    MnemonicCanvasRepaintListener(final MnemonicCanvas canvas) {
        super();
        this.canvas = canvas;
    }

    @Override
    public void handleEvent(final Event event) {
        canvas.redraw();
    }
}
