package com.lanvavo.ui.tables;

import org.eclipse.jface.action.Action;

class ContextMenuHandler extends Action {

  final boolean forced;

  final PopupMenuListener owner;

  ContextMenuHandler(PopupMenuListener owner, boolean forced) {
    this.owner = owner;
    this.forced = forced;
  }

  @Override
  public void run() {
    // Runs the base action first, then refreshes the panel's items.
    super.run();
    this.owner.panel.refreshItems(this.forced);
  }
}
