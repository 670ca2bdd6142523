/*
 * After the root loads, sets the loaded root as the viewer input and calls onTreeUpdated, unless
 * the tree is already disposed.
 */
package com.lanvavo.ui.tables;

class LoadCallback implements com.lanvavo.ui.ResultCallback<Boolean> {
  final AbstractTreePanel owner;

  LoadCallback(AbstractTreePanel owner) {
    this.owner = owner;
  }

  @Override
  public void accept(Boolean b) {
    if (this.owner.tree.isDisposed()) {
      return;
    }
    owner.viewer.setInput(owner.root);
    owner.onTreeUpdated();
  }
}
