/*
 * When Start restore is clicked, records the page's first tree item as the target and then
 * disposes the shell, after which getTarget returns that item.
 */
package com.lanvavo.ui.restore;

import com.lanvavo.ui.model.files.tree.FileNode;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class StartRestoreListener extends SelectionAdapter {
  private final RestoreDestinationPage page;

  StartRestoreListener(RestoreDestinationPage restoreDestinationPage) {
    this.page = restoreDestinationPage;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    page.selectedTarget = (FileNode) page.getFirstItem();
    page.closeShell();
  }
}
