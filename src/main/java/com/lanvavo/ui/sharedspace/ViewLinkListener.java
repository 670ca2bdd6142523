/*
 * When the "Get more space" link is selected, SharedSpaceWidget.openSpaceLink opens either the
 * invite page or the upgrade page.
 */
package com.lanvavo.ui.sharedspace;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ViewLinkListener extends SelectionAdapter {
    final SharedSpaceWidget widget;

    ViewLinkListener(SharedSpaceWidget widget) {
        this.widget = widget;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        widget.openSpaceLink();
    }
}
