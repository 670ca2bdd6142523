package com.lanvavo.ui.tables;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;

@SuppressWarnings("ClassExplicitlyExtendsObject")
class TreeDeleteKeyListener implements KeyListener {
    final AbstractTreePanel owner;

    TreeDeleteKeyListener(AbstractTreePanel owner) {
        this.owner = owner;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        // no-op
    }

    @Override
    public void keyReleased(KeyEvent e) {
        // Only key code SWT.DEL, on release, triggers a refresh, with skipExpanded set to true.
        if (e.keyCode == SWT.DEL) {
            owner.refreshItems(true);
        }
    }
}
