/*
 * A Link whose background is applied only where the platform supports custom backgrounds for the
 * parent; unlike the other coloured widgets, it leaves the foreground untouched.
 */
package com.lanvavo.ui.widgets;

import com.lanvavo.ui.UiUtils;
import com.lanvavo.ui.support.PlatformFactory;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;

public class ColoredLink extends Link {
    public ColoredLink(Composite parent, int style) {
        this(parent, style, UiUtils.getDefaultColor());
    }

    public ColoredLink(Composite parent, int style, Color backgroundColor) {
        super(parent, style);
        if (PlatformFactory.getPlatform().supportCustomBackgroundColor(parent)) {
            setBackground(backgroundColor);
        }
    }

    /**
     * Left empty so that SWT permits the subclass.
     */
    @Override
    protected void checkSubclass() {
    }
}
