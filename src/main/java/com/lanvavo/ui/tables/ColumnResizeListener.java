/*
 * For each tree expand or collapse event, queues a PackColumnsTask through UiUtils.runAsync, which
 * resizes the owner's columns.
 */
package com.lanvavo.ui.tables;

import com.lanvavo.ui.UiUtils;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class ColumnResizeListener implements Listener {
  final AbstractTreePanel owner;

  ColumnResizeListener(AbstractTreePanel owner) {
    this.owner = owner;
  }

  @Override
  public void handleEvent(Event event) {
    UiUtils.runAsync(new PackColumnsTask(this));
  }
}
