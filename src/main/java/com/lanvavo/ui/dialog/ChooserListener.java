/*
 * One listener class serves all DirectoryChooser controls: the action code fixed at construction
 * picks which chooser method an event runs.
 */
package com.lanvavo.ui.dialog;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Routes the DirectoryChooser's tree and button events to it.
 */
class ChooserListener implements Listener {

    /**
     * Any other code falls to default, so handleEvent does nothing.
     */
    static final int EXPAND = 0, SELECT = 1, CONFIRM = 2, CANCEL = 3, NEW_FOLDER = 4;

    final DirectoryChooser owner;
    final int action;

    ChooserListener(DirectoryChooser owner, int action) {
        this.owner = owner;
        this.action = action;
    }

    @Override
    public void handleEvent(Event event) {
        switch (action) {
            case EXPAND:
                owner.expand((TreeItem) event.item);
                break;
            case SELECT:
                owner.selectionChanged();
                break;
            case CONFIRM:
                owner.confirm();
                break;
            case CANCEL:
                // Disposing the shell ends chooseDirectories' event loop, which then returns an
                // empty result.
                owner.shell.dispose();
                break;
            case NEW_FOLDER:
                owner.createFolder();
                break;
            default:
                break;
        }
    }
}
