/*
 * Runnable that, when run, asks the restore list panel's settings to cancel the restores of one
 * file path.
 */
package com.lanvavo.ui.restore;

import java.nio.file.Path;

class CancelRestoresTask implements Runnable {
  private final RestoreListPanel panel;
  /**
   * Path handed unchanged to cancelRestoresOfFile.
   */
  private final Path realPath;

  CancelRestoresTask(RestoreListPanel restoreListPanel, Path realPath) {
    this.panel = restoreListPanel;
    this.realPath = realPath;
  }

  @Override
  public void run() {
    panel.settings.cancelRestoresOfFile(realPath);
  }
}
