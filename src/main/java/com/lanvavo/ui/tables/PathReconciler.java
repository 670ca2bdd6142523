/*
 * Brings the table's items in line with the fetched path list while holding panel.lock. Every
 * listed path with no matching item is added, and every item whose path is no longer listed is
 * removed. Matching compares file paths with equals in nested loops, so the cost grows with paths
 * times items. refresh runs only when something was added or removed.
 */
package com.lanvavo.ui.tables;

import com.lanvavo.protocol.ClientAPIProtos;
import com.lanvavo.ui.restore2.FileProgressItem;

import java.util.List;

class PathReconciler implements Runnable {

  final ProgressTable panel;

  PathReconciler(ProgressTable panel) {
    this.panel = panel;
  }

  @Override
  public void run() {
    synchronized (panel.lock) {
      boolean update = false;
      List<ClientAPIProtos.FilePathInfo> paths = panel.fetchList().getPathsList();
      List<FileProgressItem> items = panel.snapshotItems();
      for (ClientAPIProtos.FilePathInfo pathInfo : paths) {
        boolean contains = false;
        for (FileProgressItem item : items) {
          if (item.getFilePath().equals(pathInfo.getFilePath())) {
            contains = true;
            break;
          }
        }
        if (!contains) {
          panel.addPath(pathInfo.getFilePath());
          update = true;
        }
      }
      for (FileProgressItem item : items) {
        boolean contains = false;
        for (ClientAPIProtos.FilePathInfo pathInfo : paths) {
          if (item.getFilePath().equals(pathInfo.getFilePath())) {
            contains = true;
            break;
          }
        }
        if (!contains) {
          panel.removeItem(item);
          update = true;
        }
      }
      if (update) {
        panel.refresh();
      }
    }
  }
}
