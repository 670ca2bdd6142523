/*
 * Handles traversal for a focusable canvas: Return always selects, and a matching mnemonic key
 * first takes focus, then selects.
 */
package com.lanvavo.ui.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class MnemonicCanvasKeyListener implements Listener {
    final MnemonicCanvas canvas;

    MnemonicCanvasKeyListener(final MnemonicCanvas canvas) {
        super();
        this.canvas = canvas;
    }

    @Override
    public void handleEvent(final Event event) {
        if (event.detail == SWT.TRAVERSE_RETURN) {
            canvas.notifySelection();
            // Setting doit to false consumes the traversal, so focus does not move to another
            // control.
            event.doit = false;
        } else if (event.detail == SWT.TRAVERSE_MNEMONIC) {
            if (canvas.mnemonic != -1 && Character.toLowerCase(event.character) == canvas.mnemonic) {
                canvas.setFocus();
                canvas.notifySelection();
                event.doit = false;
            } else {
                // Non-matching mnemonics and other traversal kinds carry on normally.
                event.doit = true;
            }
        } else {
            event.doit = true;
        }
    }
}
