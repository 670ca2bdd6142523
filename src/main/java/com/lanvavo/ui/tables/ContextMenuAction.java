package com.lanvavo.ui.tables;

import org.eclipse.jface.action.Action;

class ContextMenuAction extends Action {

  final boolean ready;

  final TableMenuListener owner;

  ContextMenuAction(TableMenuListener owner, boolean ready) {
    this.owner = owner;
    this.ready = ready;
  }

  /**
   * Runs the base action first, then refreshes the owner's items.
   */
  @Override
  public void run() {
    super.run();
    this.owner.owner.refreshItems(this.ready);
  }
}
