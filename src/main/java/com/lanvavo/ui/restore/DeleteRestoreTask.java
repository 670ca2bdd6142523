package com.lanvavo.ui.restore;

import java.nio.file.Path;

/**
 * Runs on a pool thread and cancels the backend restores of the resolved folder path it was given.
 */
class DeleteRestoreTask implements Runnable {
  private final RestoreListPanel rlp;
  private final Path p;

  DeleteRestoreTask(RestoreListPanel restoreListPanel, Path p) {
    this.rlp = restoreListPanel;
    this.p = p;
  }

  @Override
  public void run() {
    rlp.settings.cancelRestoresOfFile(p);
  }
}
