package com.lanvavo.ui.tables;

import com.lanvavo.ui.events.ChangeEvent;
import com.lanvavo.ui.events.ChangeListener;

import java.util.ArrayList;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;

/**
 * Notifies registered listeners when show or hide is called. Neither method changes SWT visibility
 * itself.
 */
public class ListenerPanel extends PanelComposite {

    private ArrayList<ChangeListener> listeners = new ArrayList<>();

    public ListenerPanel(Composite parent, Color color) {
        super(parent, color);
    }

    /**
     * Constructs a Panel using parent as the parent here.
     *
     * @param parent the Composite which will own this Panel
     */
    public ListenerPanel(Composite parent) {
        super(parent);
    }

    /**
     * Listeners are kept in add order, and one added twice is notified twice.
     */
    public void addVisibilityListener(ChangeListener listener) {
        this.listeners.add(listener);
    }

    public void show() {
        fireVisibility(true);
    }

    public void hide() {
        fireVisibility(false);
    }

    private void fireVisibility(boolean visible) {
        // The event carries this panel and the new visibility flag.
        ChangeEvent event = new ChangeEvent(this, visible);
        for (ChangeListener listener : this.listeners) {
            listener.changed(event);
        }
    }

    /**
     * Called when the panel becomes the current page of a dialog; a hook for subclasses.
     */
    public void activate() {
    }

    public void clear() {
        // Default: do nothing for clearing
    }
}
