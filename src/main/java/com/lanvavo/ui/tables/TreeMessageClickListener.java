/*
 * Passes any mouse button release on the message pane to the panel's handleClick hook.
 */
package com.lanvavo.ui.tables;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

@SuppressWarnings("ClassExplicitlyExtendsObject")
class TreeMessageClickListener extends MouseAdapter {
  final AbstractTreePanel owner;

  TreeMessageClickListener(AbstractTreePanel owner) {
    super();
    this.owner = owner;
  }

  @Override
  public void mouseUp(MouseEvent event) {
    this.owner.handleClick();
  }
}
