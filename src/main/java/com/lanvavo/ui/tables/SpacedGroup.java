/*
 * An SWT Group, double-buffered, with 8-pixel margin height and horizontal spacing. The default
 * background is applied only where the platform supports custom backgrounds. The empty
 * checkSubclass allows subclassing. The static helpers convert between bytes and whole megabytes.
 */
package com.lanvavo.ui.tables;

import com.lanvavo.ui.UiUtils;
import com.lanvavo.ui.support.PlatformFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class SpacedGroup extends Group {

  protected SpacedGroup(Composite parent) {
    super(parent, SWT.DOUBLE_BUFFERED);
    GridLayout layout = new GridLayout();
    layout.marginHeight = 8;
    layout.horizontalSpacing = 8;
    setLayout(layout);
    if (PlatformFactory.getPlatform().supportCustomBackgroundColor(this.getParent()))
      this.setBackground(UiUtils.getDefaultColor());
  }

  @Override
  protected void checkSubclass() {
    // Disable the check that prevents subclassing of SWT components
  }

  protected static int bytesToMegabytes(long input) {
    // Rounds to the nearest megabyte: 1572864 bytes is 1.5 MiB and becomes 2.
    return (int) Math.round((input / ((double) (1024 * 1024))));
  }

  protected static long megabytesToBytes(int input) {
    // Widening to long before multiplying keeps large inputs from overflowing int: 4096 becomes
    // 4294967296.
    return (((long) input) * 1024L * 1024L);
  }
}
