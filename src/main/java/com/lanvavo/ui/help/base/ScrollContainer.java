package com.lanvavo.ui.help.base;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Vertical scroller of the help entries, which can bring one of them into view.
 */
public class ScrollContainer extends ScrolledComposite {

    public ScrollContainer(Composite parent) {
        super(parent, SWT.V_SCROLL);
        setExpandHorizontal(true);
        setExpandVertical(true);
    }

    public void scrollTo(Control control) {
        showControl(control);
    }
}
