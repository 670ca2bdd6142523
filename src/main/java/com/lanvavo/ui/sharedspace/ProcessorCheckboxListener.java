/*
 * Each checkbox toggle goes through the widget's onShareChanged, the same save path
 * ShareSliderMouseListener takes when the slider is released.
 */
package com.lanvavo.ui.sharedspace;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Saves the processor-sharing choice when the checkbox changes.
 */
class ProcessorCheckboxListener extends SelectionAdapter {
    final SharedSpaceWidget widget;

    ProcessorCheckboxListener(SharedSpaceWidget widget) {
        this.widget = widget;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        widget.onShareChanged();
    }
}
