package com.lanvavo.ui.tables;

import java.io.IOException;

class ContextMenuHandler extends org.eclipse.c.a.c {

  final boolean forced;

  final ContextMenuOwner owner;

  ContextMenuHandler(ContextMenuOwner owner, boolean forced) {
    this.owner = owner;
    this.forced = forced;
  }

  @Override
  public void a() {
    // Runs the base action first, then refreshes the panel's items; an IOException goes to
    // AbstractTreePanel's logger.
    super.a();
    try {
      this.owner.panel.refreshItems(this.forced);
    } catch (IOException e) {
      AbstractTreePanel.logger.error("Error in context menu action.", e);
    }
  }
}
