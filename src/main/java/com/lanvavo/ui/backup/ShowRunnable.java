/*
 * Expands the bar on the UI thread: it is put back in the layout, made visible and given the
 * height it needs at a width of 421 pixels.
 */
package com.lanvavo.ui.backup;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;

class ShowRunnable implements Runnable {

    private final NotificationComposite owner;

    ShowRunnable(final NotificationComposite owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        final GridData data = (GridData) owner.getLayoutData();
        data.exclude = false;
        owner.setVisible(true);
        // SWT.DEFAULT leaves the height free, so wrapped text gets as many rows as it needs.
        final Point newSize = owner.computeSize(421, SWT.DEFAULT);
        owner.applyHeight(newSize.y, data);
    }

}
