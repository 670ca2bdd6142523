/*
 * A group that, after packing itself, lays out its parent and all of the parent's descendants
 * again.
 */
package com.lanvavo.ui.tables;

public class AutoPackComposite extends SpacedGroup {
  @SuppressWarnings({"AssignmentToMethodParameter"})
  protected AutoPackComposite(org.eclipse.swt.widgets.Composite parent) {
    super(parent);
  }

  /**
   * The empty override turns off SWT's check against subclassing widgets.
   */
  @Override
  protected void checkSubclass() {
  }


  @Override
  public void pack() {
    super.pack();

    org.eclipse.swt.widgets.Composite parent = getParent();
    parent.layout(true, true);
  }
}
