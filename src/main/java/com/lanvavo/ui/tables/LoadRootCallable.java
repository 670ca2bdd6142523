/*
 * Builds the panel's root through createRoot while holding updateLock, then calls
 * getDefaultChildren on it after releasing the lock, and returns true whenever no exception is
 * thrown.
 */
package com.lanvavo.ui.tables;

import java.util.concurrent.Callable;

@SuppressWarnings("ClassExplicitlyExtendsObject")
class LoadRootCallable implements Callable<Boolean> {
  final AbstractTreePanel owner;

  LoadRootCallable(AbstractTreePanel owner) {
    this.owner = owner;
  }

  public Boolean loadRoot() {
    synchronized (owner.updateLock) {
      owner.root = owner.createRoot(owner.viewer);
    }
    owner.root.getDefaultChildren();
    return true;
  }

  @Override
  public Boolean call() {
    return loadRoot();
  }
}
