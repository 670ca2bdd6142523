package com.lanvavo.ui.sharedspace;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Saves the shared space when the slider is released.
 */
class ShareSliderMouseListener extends MouseAdapter {
    final SharedSpaceWidget widget;

    ShareSliderMouseListener(SharedSpaceWidget widget) {
        this.widget = widget;
    }

    @Override
    public void mouseUp(MouseEvent e) {
        widget.onShareChanged();
    }
}
