/*
 * Runs one refresh of the owner panel under refreshLock and then schedules the next, so refreshes
 * go on until the panel is found disposed, which ends the loop. The delay to the next run grows
 * with the time the refresh took, is capped, and shrinks when a shell is active off macOS or in
 * fast refresh mode.
 */
package com.lanvavo.ui.tables;

import com.lanvavo.ui.MainWindow;
import com.lanvavo.util.PlatformLight;
import com.lanvavo.util.StringUtils;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

@SuppressWarnings("ClassExplicitlyExtendsObject")
class RefreshTask implements Runnable {
  final AbstractTreePanel owner;
  final Display display;

  RefreshTask(AbstractTreePanel owner, Display display) {
    this.owner = owner;
    this.display = display;
  }

  @Override
  public void run() {
    synchronized (owner.refreshLock) {
      if (owner.isDisposed()) {
        return;
      }
      long start = System.nanoTime();
      try {
        owner.refreshTree();
      } finally {
        // For example, an elapsedMillis of 50 gives 1500 + 500 = 2000 ms, and 900 gives 10500,
        // capped to 10000; an active shell off macOS then divides by 3, and fast refresh mode
        // halves again.
        int rescheduleDelay = (int) (1500.0 + StringUtils.elapsedMillis(start) * 10.0);

        int newDelay = (int) Math.min(10000L, rescheduleDelay);
        Shell activeShell = owner.getDisplay().getActiveShell();
        if (activeShell != null && !PlatformLight.isMacOSX()) {
          newDelay /= 3;
        }
        if (MainWindow.isInFastRefreshMode()) {
          newDelay /= 2;
        }

        owner.scheduleRefresh(display, newDelay);
      }
    }
  }
}
