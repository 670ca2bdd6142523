/*
 * A Label with a dark gray foreground; its background is set only when the platform supports
 * custom backgrounds for the parent, and otherwise the native background stays.
 */
package com.lanvavo.ui.widgets;

import com.lanvavo.ui.UiUtils;
import com.lanvavo.ui.support.PlatformFactory;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ColoredLabel extends Label {
    public ColoredLabel(final Composite parent, final int style) {
        this(parent, style, UiUtils.getDefaultColor());
    }

    public ColoredLabel(final Composite parent, final int style, final Color backgroundColor) {
        super(parent, style);
        if (PlatformFactory.getPlatform().supportCustomBackgroundColor(parent)) {
            setBackground(backgroundColor);
        }
        setForeground(UiUtils.getDarkGray());
    }

    /**
     * Left empty so that SWT accepts this subclass of a native widget.
     */
    @Override
    protected void checkSubclass() {
    }
}
