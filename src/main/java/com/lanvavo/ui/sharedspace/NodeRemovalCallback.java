/*
 * Receives the Object that NodeRemovalCallable got from deleteNode and shows the warning over the
 * given shell.
 */
package com.lanvavo.ui.sharedspace;

import com.lanvavo.ui.ResultCallback;
import com.lanvavo.ui.UiUtils;

import org.eclipse.swt.widgets.Shell;

/**
 * Warns when the backend could not remove the computer.
 */
class NodeRemovalCallback implements ResultCallback<Object> {
    final LinkedComputersWidget widget;
    final Shell shell;

    NodeRemovalCallback(LinkedComputersWidget widget, Shell shell) {
        this.widget = widget;
        this.shell = shell;
    }

    @Override
    public void accept(Object result) {
        // Null or any non-Boolean result counts as failure, like false; only Boolean.TRUE stays
        // silent.
        if (!Boolean.TRUE.equals(result)) {
            UiUtils.showWarning(shell, "The computer could not be unlinked. Please try again later.", "Unlink failed");
        }
    }
}
