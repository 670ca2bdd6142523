/*
 * A Scale that always sets the given or default background and a dark gray foreground, with no
 * platform support check.
 */
package com.lanvavo.ui.widgets;

import com.lanvavo.ui.UiUtils;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Scale;

public class ColoredScale extends Scale {
    public ColoredScale(Composite parent, int style) {
        this(parent, style, UiUtils.getDefaultColor());
    }

    public ColoredScale(Composite parent, int style, Color backgroundColor) {
        super(parent, style);
        setBackground(backgroundColor);
        setForeground(UiUtils.getDarkGray());
    }

    /**
     * Left empty so that SWT accepts this subclass.
     */
    @Override
    protected void checkSubclass() {
    }
}
