/*
 * Gives keyboard focus to the content control of whichever tab item is selected, just as
 * initialize does for the first tab.
 */
package com.lanvavo.ui.backup;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TabFocusListener extends SelectionAdapter {

    final MainTabFolder tabFolder;

    TabFocusListener(MainTabFolder tabFolder) {
        super();
        this.tabFolder = tabFolder;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        ((CTabItem) event.item).getControl().setFocus();
    }
}
