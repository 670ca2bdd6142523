/*
 * Selection listener on the table that forwards each row selection to the owner's abstract
 * onSelectionChanged hook.
 */
package com.lanvavo.ui.tables;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TableSelectionListener extends SelectionAdapter {
    final ProgressTable owner;

    TableSelectionListener(final ProgressTable owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        this.owner.onSelectionChanged();
    }
}
