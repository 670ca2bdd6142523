/*
 * Fills the table's context menu, which is emptied before each showing, with at most one action
 * for the selected rows. The action's label comes from getMenuText, given whether every selected
 * item is ready.
 */
package com.lanvavo.ui.tables;

import java.util.List;

import com.lanvavo.ui.restore2.FileProgressItem;
import com.lanvavo.util.StringUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;

class TableMenuListener implements IMenuListener {
    final ProgressTable owner;

    TableMenuListener(final ProgressTable owner) {
        this.owner = owner;
    }

    @Override
    public void menuAboutToShow(final IMenuManager manager) {

        final List<? extends FileProgressItem> items = this.owner.getItems();
        // This is computed before the empty check; with no selection, allItemsReady returns true.
        final boolean ready = this.owner.allItemsReady(items);

        // No selected row adds no menu entry.
        if (StringUtils.isEmpty(items)) {
            return;
        }

        final String menuActionName = this.owner.getMenuText(ready);
        // A null or empty label from the subclass means no menu entry is added.
        if (StringUtils.isNullOrEmpty(menuActionName)) {
            return;
        }

        // Add the action to the menu
        final Action action = new ContextMenuAction(this, ready);

        action.setText(menuActionName);
        manager.add(action);
    }
}
