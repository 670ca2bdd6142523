/*
 * On key down, fires a selection when the typed character is a space; other keys are ignored and
 * not consumed.
 */
package com.lanvavo.ui.widgets;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class MnemonicCanvasSpaceListener implements Listener {
    final MnemonicCanvas canvas;

    MnemonicCanvasSpaceListener(final MnemonicCanvas canvas) {
        super();
        this.canvas = canvas;
    }

    @Override
    public void handleEvent(final Event event) {
        if (event.character == ' ') {
            canvas.notifySelection();
        }
    }
}
