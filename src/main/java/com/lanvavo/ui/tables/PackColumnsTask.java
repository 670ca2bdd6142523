/*
 * Sizes every column of the owner panel's tree to fit its content, and does nothing if the tree
 * was disposed before the task ran.
 */
package com.lanvavo.ui.tables;

import org.eclipse.swt.widgets.TreeColumn;

@SuppressWarnings("ClassExplicitlyExtendsObject")
class PackColumnsTask implements Runnable {
  final ColumnResizeListener owner;

  PackColumnsTask(ColumnResizeListener owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    if (owner.owner.getTree().isDisposed()) {
      return;
    }
    TreeColumn[] columns = owner.owner.getTree().getColumns();
    for (TreeColumn column : columns) {
      column.pack();
    }
  }
}
