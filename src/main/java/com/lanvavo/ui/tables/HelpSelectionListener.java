/*
 * Opens a new help window on each selection, passing the panel's backend client and its current
 * help state, and calls show(false).
 */
package com.lanvavo.ui.tables;

import com.lanvavo.ui.help.HelpWindow;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class HelpSelectionListener extends SelectionAdapter {

  final AbstractProgressPanel owner;

  HelpSelectionListener(AbstractProgressPanel owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    new HelpWindow(owner.backendClient, owner.getHelpState()).show(false);
  }
}
