/*
 * Collapses the notification bar on the UI thread: it is taken out of the layout, hidden and laid
 * out again with a zero height hint.
 */
package com.lanvavo.ui.backup;

import org.eclipse.swt.layout.GridData;

class HideRunnable implements Runnable {

    private final NotificationComposite owner;

    HideRunnable(final NotificationComposite owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        final GridData data = (GridData) owner.getLayoutData();
        data.exclude = true;
        owner.setVisible(false);
        owner.applyHeight(0, data);
    }

}
