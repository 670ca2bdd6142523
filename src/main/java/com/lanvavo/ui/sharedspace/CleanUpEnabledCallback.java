package com.lanvavo.ui.sharedspace;

import com.lanvavo.ui.ResultCallback;

/**
 * Enables Clean up when the backend says this computer is the backup computer.
 */
class CleanUpEnabledCallback implements ResultCallback<Object> {
    final LinkedComputersWidget widget;

    CleanUpEnabledCallback(LinkedComputersWidget widget) {
        this.widget = widget;
    }

    @Override
    public void accept(Object result) {
        widget.cleanUpButton.setEnabled(Boolean.TRUE.equals(result));
    }
}
