/*
 * On mouse down, marks the canvas as pressed and hovered and repaints it, so the pressed colours
 * show at once.
 */
package com.lanvavo.ui.widgets;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class MnemonicCanvasArmListener implements Listener {
    final MnemonicCanvas canvas;

    MnemonicCanvasArmListener(final MnemonicCanvas canvas) {
        super();
        this.canvas = canvas;
    }

    @Override
    public void handleEvent(final Event event) {
        canvas.pressed = true;
        canvas.hovered = true;
        canvas.redraw();
    }
}
