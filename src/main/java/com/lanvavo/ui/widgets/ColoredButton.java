/*
 * A Button with a dark gray foreground; only check-box styles take a background colour, and only
 * when the platform reports custom backgrounds as supported for the parent.
 */
package com.lanvavo.ui.widgets;

import com.lanvavo.ui.UiUtils;
import com.lanvavo.ui.support.PlatformFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class ColoredButton extends Button {
    public ColoredButton(final Composite parent, final int style) {
        // The background defaults to UiUtils' default colour.
        this(parent, style, UiUtils.getDefaultColor());
    }

    public ColoredButton(final Composite parent, final int style, final Color backgroundColor) {
        super(parent, style);
        // Buttons without SWT.CHECK keep their platform background.
        if ((style & SWT.CHECK) != 0 && PlatformFactory.getPlatform().supportCustomBackgroundColor(parent)) {
            setBackground(backgroundColor);
        }
        setForeground(UiUtils.getDarkGray());
    }

    /**
     * Left empty so that SWT accepts this subclass.
     */
    @Override
    protected void checkSubclass() {
    }
}
