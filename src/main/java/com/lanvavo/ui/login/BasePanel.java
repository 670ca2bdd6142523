package com.lanvavo.ui.login;

import com.lanvavo.ui.layout.LayoutDataFactory;
import com.lanvavo.ui.tables.ListenerPanel;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;

/**
 * Base of the wizard's pages. A page fills the page switcher, and hide() or show() on it tells the
 * wizard that the page is done.
 */
class BasePanel extends ListenerPanel {
    /**
     * Set when a login attempt failed, so the page has shown or reset its status.
     */
    boolean errorShown = false;

    BasePanel(Composite parent, Color color) {
        super(parent, color);
        this.setLayoutData(LayoutDataFactory.fillBoth());
    }
}
