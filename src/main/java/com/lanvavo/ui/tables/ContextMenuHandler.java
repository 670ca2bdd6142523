package com.lanvavo.ui.tables;

import org.eclipse.jface.action.Action;

class ContextMenuHandler extends Action {

  final boolean ready;

  final PopupMenuListener owner;

  ContextMenuHandler(PopupMenuListener owner, boolean ready) {
    this.owner = owner;
    this.ready = ready;
  }

  @Override
  public void run() {
    // Runs the base action first, then refreshes the panel's items.
    super.run();
    this.owner.panel.refreshItems(this.ready);
  }
}
