package com.lanvavo.ui.icon;

import javax.swing.AbstractButton;

/*
    Concrete button used as the painting component when FallbackIcon
    cannot instantiate the component class the icon expects
 */
@SuppressWarnings("serial")
class FallbackButton extends AbstractButton {
    /**
     * Back-reference to the icon that created this button, fixed at construction.
     */
    final FallbackIcon owner;

    FallbackButton(FallbackIcon owner) {
        super();
        this.owner = owner;
    }
}
