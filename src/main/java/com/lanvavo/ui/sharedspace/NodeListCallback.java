package com.lanvavo.ui.sharedspace;

import com.lanvavo.ui.ResultCallback;

/**
 * Shows the fetched computers and re-evaluates the buttons for the selection.
 */
class NodeListCallback implements ResultCallback<Object> {
    final LinkedComputersWidget widget;

    NodeListCallback(LinkedComputersWidget widget) {
        this.widget = widget;
    }

    @Override
    public void accept(Object result) {
        widget.nodeCombo.setInput(result);
        widget.updateUnlinkEnabled();
        widget.updateCleanUpEnabled();
        widget.pack();
    }
}
