package com.lanvavo.ui.tree.node;

/**
 * Passes depth minus one on; from the default 3, children load at 2 and grandchildren at 1.
 */
class ChildRefreshTask implements Runnable {
   final int depth;
   final FileNode node;

   ChildRefreshTask(FileNode node, int depth) {
      this.node = node;
      this.depth = depth;
   }

   public void run() {
      int numLevelsDeep = depth - 1;
      node.preloadChildren(numLevelsDeep);
   }
}
