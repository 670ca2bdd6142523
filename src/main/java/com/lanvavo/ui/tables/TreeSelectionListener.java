/*
 * Calls the panel's onSelectionChanged hook whenever the tree reports a selection event.
 */
package com.lanvavo.ui.tables;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TreeSelectionListener extends SelectionAdapter {
  final AbstractTreePanel owner;

  TreeSelectionListener(AbstractTreePanel owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    owner.onSelectionChanged();
  }
}
