package com.lanvavo.ui.events;

import java.util.EventObject;

/**
 * Tells a ChangeListener that a panel was shown (secondary true) or hidden (secondary false).
 */
public class ChangeEvent extends EventObject {

    public final boolean secondary;

    public ChangeEvent(Object source, boolean secondary) {
        super(source);
        this.secondary = secondary;
    }
}
