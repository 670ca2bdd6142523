package com.lanvavo.ui.tables;

import java.io.IOException;

class ContextMenuAction extends org.eclipse.c.a.c {

  final boolean forced;

  final TableMenuListener owner;

  ContextMenuAction(TableMenuListener owner, boolean forced) {
    this.owner = owner;
    this.forced = forced;
  }

  /**
   * Runs the base action first, then refreshes the owner's items; an IOException is logged and not
   * rethrown.
   */
  @Override
  public void a() {
    super.a();
    try {
      this.owner.owner.refreshItems(this.forced);
    } catch (IOException e) {
      this.owner.owner.logger.error("Error in context menu action.", e);
    }
  }
}
