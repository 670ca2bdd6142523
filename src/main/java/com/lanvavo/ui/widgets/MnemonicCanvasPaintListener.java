/*
 * Passes each paint event to the canvas's paint method, which draws the text, focus rectangle and
 * underline.
 */
package com.lanvavo.ui.widgets;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;

class MnemonicCanvasPaintListener implements PaintListener {
    final MnemonicCanvas canvas;

    MnemonicCanvasPaintListener(final MnemonicCanvas canvas) {
        super();
        this.canvas = canvas;
    }

    @Override
    public void paintControl(final PaintEvent event) {
        canvas.paint(event);
    }
}
