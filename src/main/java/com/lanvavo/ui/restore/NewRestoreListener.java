/*
 * Starts the list panel's new-download flow when its "Start new download..." button is selected.
 */
package com.lanvavo.ui.restore;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class NewRestoreListener extends SelectionAdapter {
  private final RestoreListPanel panel;

  NewRestoreListener(RestoreListPanel restoreListPanel) {
    this.panel = restoreListPanel;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    panel.startNewDownload();
  }
}
