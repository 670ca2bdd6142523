package com.lanvavo.ui.events;

import java.util.EventObject;

/**
 * Tells a ChangeListener that a panel was shown (visible true) or hidden (visible false).
 */
public class ChangeEvent extends EventObject {

    public final boolean visible;

    public ChangeEvent(Object source, boolean visible) {
        super(source);
        this.visible = visible;
    }
}
