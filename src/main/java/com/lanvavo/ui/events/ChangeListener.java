package com.lanvavo.ui.events;

/**
 * Receives the ChangeEvents a ListenerPanel fires from show() and hide().
 */
public abstract class ChangeListener {

    public abstract void changed(ChangeEvent e);
}
