package com.lanvavo.ui.restore;

import com.lanvavo.util.StringUtils;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class BrowseFolderListener extends SelectionAdapter {
  private final RestoreDestinationPage rdp;

  BrowseFolderListener(RestoreDestinationPage restoreDestinationPage) {
    this.rdp = restoreDestinationPage;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // A blank result leaves the current path unchanged.
    final String path = rdp.chooseFolder();
    if (!StringUtils.isBlank(path)) {
      rdp.updateMessage(path);
    }
  }
}
