package com.lanvavo.ui.tables;

import com.lanvavo.util.StringUtils;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;

/**
 * Fills the tree's context menu with one action for the selected nodes, like TableMenuListener
 * does for the tables.
 */
class PopupMenuListener implements IMenuListener {

    final AbstractTreePanel panel;

    PopupMenuListener(final AbstractTreePanel panel) {
        this.panel = panel;
    }

    @Override
    public void menuAboutToShow(final IMenuManager manager) {
        final List items = this.panel.getItems();
        final boolean ready = this.panel.allMatch(items);
        // No selection adds no menu entry.
        if (StringUtils.isEmpty(items)) {
            return;
        }
        final String text = this.panel.describe(ready);
        // A panel suppresses the entry by returning blank text.
        if (StringUtils.isNullOrBlank(text)) {
            return;
        }
        final Action action = new ContextMenuHandler(this, ready);
        action.setText(text);
        manager.add(action);
    }
}
