package com.lanvavo.ui.tables;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;

class TableDeleteKeyListener implements KeyListener {

  final ProgressTable panel;

  TableDeleteKeyListener(ProgressTable panel) {
    this.panel = panel;
  }

  @Override
  public void keyPressed(KeyEvent e) {}

  @Override
  public void keyReleased(KeyEvent e) {
    // SWT.DEL is the Delete key code. It acts on key release and forces a refresh.
    if (e.keyCode == SWT.DEL) {
      panel.refreshItems(true);
    }
  }
}
