package com.lanvavo.ui.tables;

import org.eclipse.jface.action.Action;

class ContextMenuAction extends Action {

  final boolean forced;

  final TableMenuListener owner;

  ContextMenuAction(TableMenuListener owner, boolean forced) {
    this.owner = owner;
    this.forced = forced;
  }

  /**
   * Runs the base action first, then refreshes the owner's items.
   */
  @Override
  public void run() {
    super.run();
    this.owner.owner.refreshItems(this.forced);
  }
}
