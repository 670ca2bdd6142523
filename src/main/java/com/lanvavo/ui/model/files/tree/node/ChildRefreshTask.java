/*
 * Task that preloads a node's children one level shallower than it was given, so depth 3 becomes
 * preloadChildren(2).
 */
package com.lanvavo.ui.model.files.tree.node;

class ChildRefreshTask implements Runnable {
   final int depth;
   final FileTreeNode node;

   ChildRefreshTask(FileTreeNode node, int depth) {
      this.node = node;
      this.depth = depth;
   }

   public void run() {
      int numLevelsDeep = depth - 1;
      node.preloadChildren(numLevelsDeep);
   }
}
