/*
 * Ties the node combo to the button states: each selection change recomputes Unlink at once and
 * Clean up, whose result for the local node may arrive later from a background check.
 */
package com.lanvavo.ui.sharedspace;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 * Re-evaluates the Unlink and Clean up buttons on each selection change.
 */
class NodeSelectionListener implements ISelectionChangedListener {
    final LinkedComputersWidget widget;

    NodeSelectionListener(LinkedComputersWidget widget) {
        this.widget = widget;
    }

    @Override
    public void selectionChanged(SelectionChangedEvent event) {
        this.widget.updateUnlinkEnabled();
        this.widget.updateCleanUpEnabled();
    }
}
