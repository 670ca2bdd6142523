package com.lanvavo.ui.sharedspace;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Follows the slider with the "Sharing up to" label while it moves; nothing is saved here.
 */
class ShareSliderSelectionListener extends SelectionAdapter {
    final SharedSpaceWidget widget;

    ShareSliderSelectionListener(SharedSpaceWidget widget) {
        this.widget = widget;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        widget.updateSharingLabel();
    }
}
