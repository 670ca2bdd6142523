/*
 * Forwards a click on the destination page's Change link to the page's folder chooser.
 */
package com.lanvavo.ui.restore;

import com.lanvavo.util.StringUtils;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class BrowseFolderListener extends SelectionAdapter {
  private final RestoreDestinationPage page;

  BrowseFolderListener(RestoreDestinationPage restoreDestinationPage) {
    this.page = restoreDestinationPage;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    final String path = page.chooseFolder();
    // chooseFolder returns an empty string when the chooser gives back no paths, so a cancelled
    // chooser keeps the current destination.
    if (!StringUtils.isBlank(path)) {
      page.setSelectedPath(path);
    }
  }
}
