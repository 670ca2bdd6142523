/*
 * When Unlink is clicked, takes the combo's selected node and asks LinkedComputersWidget to
 * confirm and remove it, passing the widget itself as the composite whose shell hosts the dialog.
 */
package com.lanvavo.ui.sharedspace;

import com.lanvavo.protocol.CommonProtos;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class UnlinkListener extends SelectionAdapter {
    final LinkedComputersWidget widget;

    UnlinkListener(LinkedComputersWidget widget) {
        this.widget = widget;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        CommonProtos.Node selected = this.widget.getSelectedNode();
        this.widget.confirmUnlink(this.widget, selected);
    }
}
