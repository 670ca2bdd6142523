/*
 * Sends a click on the Clean up button to LinkedComputersWidget.confirmCleanUp, which asks the
 * user before the recycle bin is emptied.
 */
package com.lanvavo.ui.sharedspace;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CleanUpListener extends SelectionAdapter {
    final LinkedComputersWidget widget;

    CleanUpListener(LinkedComputersWidget widget) {
        this.widget = widget;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.widget.confirmCleanUp();
    }
}
