/*
 * On double-click, walks the items from getItems, opens each existing directory with Platform.open
 * and reveals each existing file with Platform.show. Paths that do not exist are skipped. A
 * NoSuchMethodException or IOException raised for one item is swallowed, so the loop continues
 * with the rest.
 */
package com.lanvavo.ui.tables;

import com.lanvavo.files.FileUtil;
import com.lanvavo.ui.restore2.FileProgressItem;

import java.io.IOException;
import java.nio.file.Path;

import org.bridj.Platform;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;

class OpenOrShowFilesListener implements IDoubleClickListener {

  final ProgressTable<?> panel;

  OpenOrShowFilesListener(ProgressTable<?> panel) {
    this.panel = panel;
  }

  @Override
  public void doubleClick(DoubleClickEvent e) {
    for (FileProgressItem item : panel.getItems()) {
      boolean dir = false;
      try {
        Path path = item.getPath();
        dir = item.isDirectory();
        if (!FileUtil.exists(path)) {
          continue;
        }
        if (dir) {
          Platform.open(path.toFile());
        } else {
          Platform.show(path.toFile());
        }
      } catch (NoSuchMethodException | IOException ignored) {
      }
    }
  }
}
