/*
 * For a NO_FOCUS canvas, fires a selection when a mnemonic traversal matches the lower-cased key,
 * without moving focus.
 */
package com.lanvavo.ui.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class MnemonicCanvasMnemonicListener implements Listener {
    final MnemonicCanvas canvas;

    MnemonicCanvasMnemonicListener(final MnemonicCanvas canvas) {
        super();
        this.canvas = canvas;
    }

    @Override
    public void handleEvent(final Event event) {
        if (event.detail == SWT.TRAVERSE_MNEMONIC
                && canvas.mnemonic != -1
                && Character.toLowerCase(event.character) == canvas.mnemonic) {
            canvas.notifySelection();
            // Events that do not match keep whatever doit value they arrived with.
            event.doit = false;
        }
    }
}
