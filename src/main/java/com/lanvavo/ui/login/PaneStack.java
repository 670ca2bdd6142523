/*
 * Shows one child at a time through a StackLayout; showPane makes the given child the visible one
 * and lays the composite out again.
 */
package com.lanvavo.ui.login;

import com.lanvavo.ui.tables.PanelComposite;

import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Composite that shows one of its children at a time.
 */
class PaneStack extends PanelComposite {
    /**
     * Kept as a field so showPane can change its topControl.
     */
    private final StackLayout stack = new StackLayout();

    PaneStack(Composite parent, Color color) {
        super(parent, color);
        this.setLayout(this.stack);
    }
    void showPane(Control pane) {
        this.stack.topControl = pane;
        // Changing topControl has no effect until the composite is laid out again, and passing
        // true, true also relays out nested children.
        this.layout(true, true);
    }
}
