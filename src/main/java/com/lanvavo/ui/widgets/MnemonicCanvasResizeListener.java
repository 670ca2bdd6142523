/*
 * Refreshes the canvas's cached bounds on every resize; paint and the hover test read that cache
 * instead of querying the client area.
 */
package com.lanvavo.ui.widgets;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class MnemonicCanvasResizeListener implements Listener {
    final MnemonicCanvas canvas;

    MnemonicCanvasResizeListener(final MnemonicCanvas canvas) {
        super();
        this.canvas = canvas;
    }

    @Override
    public void handleEvent(final Event event) {
        canvas.bounds = canvas.getClientArea();
    }
}
