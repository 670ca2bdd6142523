/*
 * When the canvas is disposed, releases the two cursors it created, detaches its listener from the
 * enclosing shell and drops the text.
 */
package com.lanvavo.ui.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

class MnemonicCanvasDisposeListener implements DisposeListener {
    final MnemonicCanvas canvas;

    MnemonicCanvasDisposeListener(final MnemonicCanvas canvas) {
        super();
        this.canvas = canvas;
    }

    @Override
    public void widgetDisposed(final DisposeEvent e) {
        // Each field is set to null after disposal, so a repeated call finds nothing left to
        // release.
        if (canvas.handCursor != null) {
            canvas.handCursor.dispose();
            canvas.handCursor = null;
        }
        if (canvas.arrowCursor != null) {
            canvas.arrowCursor.dispose();
            canvas.arrowCursor = null;
        }
        // shellListener is non-null only when a Shell was found, so shell is also non-null here.
        if (canvas.shellListener != null) {
            canvas.shell.removeListener(SWT.Activate, canvas.shellListener);
            canvas.shell.removeListener(SWT.Deactivate, canvas.shellListener);
            canvas.shellListener = null;
        }
        canvas.text = null;
    }
}
