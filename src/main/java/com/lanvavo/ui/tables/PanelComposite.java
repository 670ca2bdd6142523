/*
 * Double-buffered composite used as the base for the panels here. It sets a background color, a
 * dark gray foreground and a GridLayout with no margins and 10-pixel vertical spacing.
 */
package com.lanvavo.ui.tables;

import com.lanvavo.ui.UiUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * A simple colored composite with a grid layout without margins.
 */
public class PanelComposite extends Composite {

    public PanelComposite(final Composite parent) {
        this(parent, UiUtils.getDefaultColor());
    }

    public PanelComposite(final Composite parent, final Color bgColor) {
        super(parent, SWT.DOUBLE_BUFFERED);

        // Layout
        final GridLayout layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.verticalSpacing = 10;
        this.setLayout(layout);

        // Paint
        this.setBackground(bgColor);
        this.setForeground(UiUtils.getDarkGray());
    }

    /**
     * This empty override lets the class extend Composite, since SWT's default check rejects
     * subclasses from outside its own packages.
     */
    @Override
    protected void checkSubclass() {
    }
}
