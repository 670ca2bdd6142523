package com.lanvavo.ui.dialog;

import com.lanvavo.ui.tables.ListenerPanel;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Hides a dialog page when its button is pressed, which tells the dialog to move on or close.
 */
class HidePageListener extends SelectionAdapter {

    final ListenerPanel page;

    HidePageListener(ListenerPanel page) {
        this.page = page;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        page.hide();
    }
}
