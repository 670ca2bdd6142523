/*
 * Repaints the canvas when it gains focus, so that paint draws the focus rectangle.
 */
package com.lanvavo.ui.widgets;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class MnemonicCanvasFocusRepaintListener implements Listener {
    final MnemonicCanvas canvas;

    MnemonicCanvasFocusRepaintListener(final MnemonicCanvas canvas) {
        super();
        this.canvas = canvas;
    }

    @Override
    public void handleEvent(final Event event) {
        canvas.redraw();
    }
}
